window.onload = function () {
	var table = document.getElementById('devices');
	eachPrinter(function (printer, uri) {
		getXml(uri + '/devices?showData=true', function (doc) {
			Array.prototype.forEach.call(doc.getElementsByTagName('device'), function (d) {
				addRow(table, [printer, text(d, 'display_name'), text(d, 'status'), text(d, 'media'), text(d, 'pagesize')]);
			});
		});
	});
};
