// Reads an XML document of the service and hands it on.
function getXml(uri, done) {
	var req = new XMLHttpRequest();
	req.onload = function () { done(req.responseXML); };
	req.open('GET', uri);
	req.send();
}

// Adds a table row of text cells (a cell given as a node is added as it is).
function addRow(table, cells) {
	var row = table.tBodies[0].insertRow(-1);
	cells.forEach(function (c) {
		var cell = row.insertCell(-1);
		if (c instanceof Node) cell.appendChild(c); else cell.textContent = c;
	});
}

// Calls each(printerName, printerUri) for every printer of the service.
function eachPrinter(each) {
	getXml('/onyx/printers', function (doc) {
		Array.prototype.forEach.call(doc.getElementsByTagName('printer'), function (p) {
			each(p.getAttribute('name'), p.getAttribute('uri'));
		});
	});
}

function text(node, tag) {
	var e = node.getElementsByTagName(tag)[0];
	return e ? e.textContent : '';
}
