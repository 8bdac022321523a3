/* Race web pages: the few behaviours the server-rendered pages rely on. No other script runs. */
(function () {
  "use strict";

  // <body data-refresh="N">: reload after N seconds, or open data-next (the slideshow's next division).
  var body = document.body;
  var seconds = parseInt(body.getAttribute("data-refresh"), 10);
  if (seconds > 0) {
    setTimeout(function () {
      var next = body.getAttribute("data-next");
      if (next) {
        window.location.href = next;
      } else {
        window.location.reload();
      }
    }, seconds * 1000);
  }

  // table.sortable: a click on a th[data-sort] sorts the body rows by that column; a second click reverses.
  // Numeric columns (th.rnum) sort numbers first in numeric order, other text after them.
  function cellText(row, index) {
    var cell = row.cells[index];
    return cell ? (cell.textContent || "").trim() : "";
  }
  function compare(a, b, numeric) {
    if (numeric) {
      var na = parseFloat(a), nb = parseFloat(b);
      var okA = a !== "" && !isNaN(na), okB = b !== "" && !isNaN(nb);
      if (okA && okB) { return na - nb; }
      if (okA !== okB) { return okA ? -1 : 1; }
    }
    if (a === "" || b === "") { return a === b ? 0 : (a === "" ? 1 : -1); }
    return a.localeCompare(b, undefined, { numeric: true, sensitivity: "base" });
  }
  Array.prototype.forEach.call(document.querySelectorAll("table.sortable"), function (table) {
    var heads = table.tHead ? table.tHead.rows[0].cells : [];
    Array.prototype.forEach.call(heads, function (th, index) {
      if (!th.hasAttribute("data-sort")) { return; }
      th.addEventListener("click", function () {
        var up = th.getAttribute("aria-sort") !== "ascending";
        Array.prototype.forEach.call(heads, function (other) { other.removeAttribute("aria-sort"); });
        th.setAttribute("aria-sort", up ? "ascending" : "descending");
        var numeric = th.classList.contains("rnum");
        var tbody = table.tBodies[0];
        var rows = Array.prototype.slice.call(tbody.rows);
        rows.sort(function (ra, rb) {
          var c = compare(cellText(ra, index), cellText(rb, index), numeric);
          return up ? c : -c;
        });
        rows.forEach(function (row) { tbody.appendChild(row); });
      });
    });
  });

  // input.table-filter[data-filter=X]: hide the rows of table#X that do not contain the text, ignoring case.
  Array.prototype.forEach.call(document.querySelectorAll("input.table-filter"), function (input) {
    var table = document.getElementById(input.getAttribute("data-filter"));
    if (!table || !table.tBodies[0]) { return; }
    input.addEventListener("input", function () {
      var query = input.value.trim().toLowerCase();
      Array.prototype.forEach.call(table.tBodies[0].rows, function (row) {
        row.hidden = query !== "" && (row.textContent || "").toLowerCase().indexOf(query) < 0;
      });
    });
  });

  // Enter Results: a bib box that differs from the bib it was loaded with is marked changed (painted yellow).
  Array.prototype.forEach.call(document.querySelectorAll("input.bib-input"), function (input) {
    input.addEventListener("input", function () {
      input.classList.toggle("changed", input.value.trim() !== input.defaultValue.trim());
    });
  });
})();
