// Small helpers shared by the uct pages: posting, grids, trees. CTX is set by head.jspf.
var CTX = window.CTX || '';

function $(id) { return typeof id === 'string' ? document.getElementById(id) : id; }

function esc(v) {
	return v == null ? '' : String(v).replace(/[&<>"']/g, function(c) { return '&#' + c.charCodeAt(0) + ';'; });
}

// a form, an object or URLSearchParams -> URLSearchParams (sent form-urlencoded)
function params(data) {
	if (data instanceof URLSearchParams) return data;
	if (data && data.tagName === 'FORM') return new URLSearchParams(new FormData(data));
	var p = new URLSearchParams();
	for (var k in data || {}) if (data[k] != null) p.append(k, data[k]);
	return p;
}

function getJson(url, data, cb) {
	fetch(url, {method: 'POST', body: params(data), credentials: 'same-origin'})
		.then(function(r) { if (!r.ok) throw new Error(r.status + ' ' + url); return r.json(); })
		.then(cb).catch(function(e) { alert(e.message); });
}

// posts and shows the returned ResultMsg {flag, msg}; cb runs when flag is T
function post(url, data, cb) {
	getJson(url, data, function(r) {
		alert(r.msg);
		if (r.flag === 'T' && cb) cb(r);
	});
}

// form submit: on success go back to the page that opened the form
function save(form, url) {
	post(url, form, function() { location.href = document.referrer || CTX + '/uct/index'; });
	return false;
}

function remove(url, id, cb) {
	if (confirm('\u786e\u5b9a\u5220\u9664\uff1f')) post(url, {id: id}, cb || function() { location.reload(); });
}

// link helpers for grid cells and tree nodes
function a(text, href) { return ' <a href="' + esc(href) + '">' + text + '</a>'; }
function act(text, fn, arg) {
	return ' <a href="javascript:void 0" onclick="' + esc(fn + '(' + JSON.stringify(arg) + ')') + '">' + text + '</a>';
}

function fmtTime(v) {
	if (typeof v !== 'number') return v == null ? '' : v;
	return new Date(v).toLocaleString();
}

// fills a select with [{val, text}] loaded from url
function options(sel, url, val, text, selected, data) {
	getJson(url, data, function(list) {
		sel = $(sel);
		sel.length = 1;
		list.forEach(function(o) { sel.add(new Option(o[text], o[val], false, o[val] == selected)); });
	});
}

// grid of a {total, rows} url; cols: [[title, field or function(row) giving html]]; form: search form id
function grid(tableId, url, cols, form) {
	var g = {page: 1, rows: 20}, t = $(tableId), pager = document.createElement('div');
	t.insertAdjacentElement('afterend', pager);
	g.load = function(page) {
		if (page) g.page = page;
		var p = params(form ? $(form) : null);
		p.set('page', g.page);
		p.set('rows', g.rows);
		getJson(url, p, function(d) {
			var rows = d.rows || [], h = '<tr>';
			cols.forEach(function(c) { h += '<th>' + c[0] + '</th>'; });
			rows.forEach(function(r) {
				h += '</tr><tr>';
				cols.forEach(function(c) { h += '<td>' + (typeof c[1] === 'function' ? c[1](r) : esc(r[c[1]])) + '</td>'; });
			});
			t.innerHTML = h + '</tr>';
			var pages = Math.max(1, Math.ceil((d.total || 0) / g.rows));
			pager.innerHTML = (d.total || 0) + ' \u6761, ' + g.page + '/' + pages + ' ';
			[['&lt;', g.page - 1], ['&gt;', g.page + 1]].forEach(function(b) {
				var btn = document.createElement('button');
				btn.innerHTML = b[0];
				btn.disabled = b[1] < 1 || b[1] > pages;
				btn.onclick = function() { g.load(b[1]); };
				pager.appendChild(btn);
			});
		});
	};
	g.load();
	return g;
}

// tree of a url giving a JSON array of nodes with state closed/opened (and maybe children);
// a closed node loads its children from url + id=<node[idField]> when clicked
function tree(el, url, idField, label) {
	function load(ul, id) {
		getJson(url + (url.indexOf('?') < 0 ? '?' : '&') + 'id=' + encodeURIComponent(id), null, function(list) {
			ul.innerHTML = '';
			list.forEach(function(n) { ul.appendChild(node(n)); });
		});
	}
	function node(n) {
		var li = document.createElement('li'), tg = document.createElement('a'), kids = n.children && n.children.length;
		var loaded = !!kids, sub = document.createElement('ul');
		tg.href = 'javascript:void 0';
		tg.textContent = n.state === 'closed' ? '[+]' : kids ? '[-]' : '[ ]';
		li.appendChild(tg);
		li.insertAdjacentHTML('beforeend', ' ' + label(n));
		li.appendChild(sub);
		if (kids) n.children.forEach(function(c) { sub.appendChild(node(c)); });
		sub.hidden = n.state === 'closed';
		if (n.state === 'closed' || kids) tg.onclick = function() {
			sub.hidden = !sub.hidden;
			tg.textContent = sub.hidden ? '[+]' : '[-]';
			if (!loaded) { loaded = true; load(sub, n[idField]); }
		};
		return li;
	}
	var root = document.createElement('ul');
	$(el).appendChild(root);
	load(root, '0');
}

// tree with a checkbox per node (checked when hasGive is T); ticking posts to postUrl
// extra + {flag: add|del, <idName>: node id}
function checkTree(el, url, idField, textField, postUrl, idName, extra) {
	tree(el, url, idField, function(n) {
		return '<label><input type="checkbox" value="' + esc(n[idField]) + '"' + (n.hasGive === 'T' ? ' checked' : '')
			+ '> ' + esc(n[textField]) + '</label>';
	});
	$(el).onchange = function(e) {
		var c = e.target, p = Object.assign({flag: c.checked ? 'add' : 'del'}, extra);
		p[idName] = c.value;
		getJson(postUrl, p, function(r) { if (r.flag !== 'T') { alert(r.msg); c.checked = !c.checked; } });
	};
}

// act grant tree: actGiveType org|dept|role|user
function grantTree(el, url, objId, type) {
	checkTree(el, url, 'actId', 'actCname', CTX + '/uct/core/authorize-act.action', 'id', {objId: objId, actGiveType: type});
}
