(function () {
    var out = document.getElementById('query');
    var q = location.search.replace(/^\?/, '');
    if (!out || !q) return;
    function dec(s) {
        try { return decodeURIComponent(s.replace(/\+/g, ' ')); } catch (e) { return s; }
    }
    function line(text) {
        out.appendChild(document.createTextNode(text));
        out.appendChild(document.createElement('br'));
    }
    q.split('&').forEach(function (part) {
        var i = part.indexOf('=');
        if (i >= 0) {
            line(dec(part.slice(0, i)) + ' = ' + dec(part.slice(i + 1)));
            return;
        }
        var name = dec(part);
        line('File: ' + name);
        if (/showPdf\.html$/.test(location.pathname)) {
            var a = document.createElement('a');
            a.href = 'file:///data/data/com.brirovo.SesameStreet/' + encodeURIComponent(name);
            a.textContent = 'Open ' + name;
            out.appendChild(a);
        }
    });
})();
