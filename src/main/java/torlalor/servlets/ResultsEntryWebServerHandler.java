/*
 * Shows the timing computer's finish rows as a form of bib boxes and writes changed bibs back into
 * the ResultsTableModel. finishes() copies the table into plain arrays through Edt.call. page()
 * numbers each input by row index i and adds hidden fields for the clock time (t<i>), the bib
 * shown (was<i>) and the row count. The POST walks those indices inside Edt.run and writes only
 * edited bibs whose row still carries the same clock time. It then redirects to the GET with a
 * skipped count, which doGet turns into an alert.
 */
package torlalor.servlets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.TorlaLorView;
import torlalor.ResultsTableModel;

/**
 * Results entry: one row per finish on the timing computer, one bib box per
 * row. Saving a changed bib writes it into the finish row and hands it to
 * PushRunnerScoreFromWeb.
 *
 * The page carries each visible row's finish-clock time; a row whose clock
 * time changed since the page loaded is skipped and counted rather than
 * written onto the wrong finish.
 */
public class ResultsEntryWebServerHandler extends HttpServlet {
    // ResultsTableModel column numbers: place, clock time, bib, name, ..., adjusted time, ..., team.
    private static final int FINISH = 0;
    private static final int TIME = 1;
    private static final int BIB = 2;
    private static final int NAME = 3;
    private static final int ADJUSTED = 7;
    private static final int TEAM = 9;

    private final TorlaLorView rtv;

    public ResultsEntryWebServerHandler(TorlaLorView rtv) {
        this.rtv = rtv;
    }

    /**
     * Copies every cell of every row, so the page is rendered from a snapshot rather than the live
     * model. A missing time table yields an empty list, which shows the no-finishes message.
     */
    private List<Object[]> finishes() throws ServletException {
        return Edt.call(new Callable<List<Object[]>>() {
            @Override
            public List<Object[]> call() {
                List<Object[]> rows = new ArrayList<Object[]>();
                ResultsTableModel rtm = rtv.GetTimeTable();
                if (rtm == null) {
                    return rows;
                }
                for (int r = 0; r < rtm.getRowCount(); r++) {
                    Object[] row = new Object[rtm.getColumnCount()];
                    for (int c = 0; c < row.length; c++) {
                        row[c] = rtm.getValueAt(r, c);
                    }
                    rows.add(row);
                }
                return rows;
            }
        });
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        WebAuth.Session session = LoginWebServerHandler.require(req, resp, rtv, "entry");
        if (session == null) {
            return;
        }
        String msg = WebUi.okMessage(req.getParameter("ok"));
        // skipped arrives from the POST's redirect; a missing or unreadable value counts as 0 and
        // adds no alert.
        int skipped = WebFields.toInt(req.getParameter("skipped"), 0);
        if (skipped > 0) {
            msg += WebUi.alert("error", skipped + " bib(s) were not saved because the finish list changed on the"
                    + " timing computer. Check them and save again.");
        }
        page(resp, session, msg);
    }

    private void page(HttpServletResponse resp, WebAuth.Session session, String msg)
            throws ServletException, IOException {
        WebUi.RaceInfo info = WebUi.RaceInfo.read(rtv);
        List<Object[]> rows = finishes();

        StringBuilder b = new StringBuilder(msg);
        b.append("<div class=\"toolbar\"><h1 class=\"page-title\">Enter results</h1><div class=\"actions\">")
                .append("<a class=\"btn btn-secondary\" href=\"/servlets/resultsentry\">Refresh</a></div></div>");
        b.append("<section class=\"panel\"><p class=\"muted\">Type the bib for each finish and press "
                + "<strong>Save</strong>. Changed boxes turn yellow.</p>");
        if (rows.isEmpty()) {
            b.append("<div class=\"empty\"><p>No finishes yet. They appear here as the timer records them."
                    + "</p></div>");
        } else {
            b.append("<form method=\"post\" action=\"/servlets/resultsentry\">").append(WebAuth.csrfField(session))
                    .append("<div class=\"table-wrap\"><table class=\"table compact-table\">")
                    .append("<thead><tr><th class=\"rnum\">Finish</th><th class=\"rnum\">Clock</th>")
                    .append("<th class=\"center\">Bib</th><th>Name</th><th>Team</th>")
                    .append("<th class=\"rnum\">Time</th></tr></thead><tbody>");
            // The loop index i ties a row's three inputs to table row i, and doPost relies on that
            // index still naming the same finish.
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = rows.get(i);
                b.append("<tr>")
                        .append("<td class=\"rnum\">").append(WebUi.esc(cell(row, FINISH))).append("</td>")
                        .append("<td class=\"rnum\">").append(WebUi.esc(cell(row, TIME))).append("</td>")
                        .append("<td class=\"center\"><input class=\"bib-input\" type=\"text\" maxlength=\"6\" "
                                + "name=\"bib").append(i).append("\" value=\"").append(WebUi.esc(cell(row, BIB)))
                        .append("\"><input type=\"hidden\" name=\"t").append(i).append("\" value=\"")
                        .append(WebUi.esc(cell(row, TIME))).append("\"><input type=\"hidden\" name=\"was")
                        .append(i).append("\" value=\"").append(WebUi.esc(cell(row, BIB))).append("\"></td>")
                        .append("<td>").append(WebUi.esc(cell(row, NAME))).append("</td>")
                        .append("<td>").append(WebUi.esc(cell(row, TEAM))).append("</td>")
                        .append("<td class=\"rnum\">").append(WebUi.esc(cell(row, ADJUSTED))).append("</td>")
                        .append("</tr>");
            }
            // rows tells doPost how many indexed inputs to read.
            b.append("</tbody></table></div><input type=\"hidden\" name=\"rows\" value=\"").append(rows.size())
                    .append("\">")
                    .append("<div class=\"form-actions\"><button class=\"btn btn-primary btn-lg\">Save</button>"
                            + "</div></form>");
        }
        b.append("</section>");
        WebUi.send(resp, WebUi.page(info, "Enter results", "entry", session, b.toString()));
    }

    /**
     * Returns an empty string for a column past the end of the row, so shorter rows render blank
     * cells.
     */
    private static String cell(Object[] row, int i) {
        return i < row.length ? WebUi.str(row[i]) : "";
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        WebUi.utf8(req);
        WebAuth.Session session = LoginWebServerHandler.require(req, resp, rtv, "entry");
        if (session == null) {
            return;
        }
        if (!WebAuth.validForm(req, session)) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "The form has expired. Go back, reload the page and try again.");
            return;
        }
        // The row count is capped at 5000 and falls back to 0 when missing, in which case nothing
        // is written. skipped is a one-element array so the anonymous Runnable can increment it.
        final int rows = Math.min(WebFields.toInt(req.getParameter("rows"), 0), 5000);
        final int[] skipped = {0};
        Edt.run(new Runnable() {
            @Override
            public void run() {
                ResultsTableModel rtm = rtv.GetTimeTable();
                if (rtm == null) {
                    return;
                }
                for (int i = 0; i < rows; i++) {
                    String bib = req.getParameter("bib" + i);
                    String was = req.getParameter("was" + i);
                    String time = req.getParameter("t" + i);
                    // Empty boxes and unchanged bibs are skipped, comparing trimmed text, so was
                    // 12 and a typed " 12 " count as unchanged. An emptied box therefore never
                    // clears a bib.
                    if (bib == null || bib.trim().isEmpty() || bib.trim().equals(was == null ? "" : was.trim())) {
                        continue;
                    }
                    // The finish behind this box must still be the one on the page.
                    if (i >= rtm.getRowCount() || time == null || !time.equals(cell(rowOf(rtm, i), TIME))) {
                        // For example, if row 3 was posted with t3 00:21:05 but the table's row 3
                        // now shows another clock time, the bib is counted here and not written.
                        skipped[0]++;
                        continue;
                    }
                    // The bib is set on the row before PushRunnerScoreFromWeb is called with the
                    // same index.
                    rtm.setValueAt(bib.trim(), i, BIB);
                    rtv.PushRunnerScoreFromWeb(i);
                }
            }
        });
        // skipped is added only when non-zero, so a clean save redirects with just ok=results.
        // Redirecting also keeps a reload from posting the form again.
        WebUi.redirect(resp, "/servlets/resultsentry?ok=results" + (skipped[0] > 0 ? "&skipped=" + skipped[0] : ""));
    }

    /**
     * Copies one row so doPost can compare through cell() with its bounds check.
     */
    private static Object[] rowOf(ResultsTableModel rtm, int r) {
        Object[] row = new Object[rtm.getColumnCount()];
        for (int c = 0; c < row.length; c++) {
            row[c] = rtm.getValueAt(r, c);
        }
        return row;
    }
}
