window.onload = function () {
	var table = document.getElementById('jobs');
	eachPrinter(function (printer, uri) {
		getXml(uri + '/jobs?showData=true&showJobStatus=true', function (doc) {
			Array.prototype.forEach.call(doc.getElementsByTagName('job'), function (job) {
				var link = document.createElement('a');
				link.href = job.getElementsByTagName('preview')[0].getAttribute('uri');
				link.textContent = '${Preview}';
				addRow(table, [printer, job.getAttribute('name'), text(job, 'status'), text(job, 'media'), text(job, 'copies'), link]);
			});
		});
	});
};
