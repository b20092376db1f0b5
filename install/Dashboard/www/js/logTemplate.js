window.onload = function () {
	var req = new XMLHttpRequest();
	req.onload = function () {
		document.getElementById('log').textContent = req.status == 200 ? req.responseText : '${LogUnavailable}';
	};
	req.open('GET', '/onyx/joblog');
	req.send();
};
