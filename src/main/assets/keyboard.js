// The on-screen Arabic keyboard shared by every page: it builds its keys under the page's
// textarea (id transliterateTextarea), and each key puts its letter at the caret; the space and
// delete keys do what they say.
(function () {
	var rows = ['ضصثقفغعهخحجد', 'شسيبلاتنمكط', 'ئءؤرىةوزظذ', 'أإآ،؟.'];
	var text = document.getElementById('transliterateTextarea');
	var board = document.getElementById('keyboard');

	function type(value) {
		var start = text.selectionStart, end = text.selectionEnd;
		if (value === null) {
			if (start === end && start > 0) start--;
			value = '';
		}
		text.value = text.value.slice(0, start) + value + text.value.slice(end);
		text.selectionStart = text.selectionEnd = start + value.length;
	}

	function key(row, label, value, className) {
		var button = document.createElement('button');
		button.type = 'button';
		button.className = className || 'key';
		button.textContent = label;
		button.onclick = function () { type(value); };
		row.appendChild(button);
	}

	rows.concat(['']).forEach(function (letters) {
		var row = board.appendChild(document.createElement('div'));
		letters.split('').forEach(function (letter) { key(row, letter, letter); });
	});
	key(board.lastChild, 'مسافة', ' ', 'key space');
	key(board.lastChild, '⌫', null, 'key delete');
})();
