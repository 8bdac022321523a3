/*
 * Builds the admin list of every registration as one HTML page, behind a login check for
 * "registrations". It reads a race-info snapshot and a roster snapshot, sorts a copy of the roster
 * rows by "last, first", and counts the headline figures in a single pass. It then writes one
 * StringBuilder in order: the ok message, the toolbar, the stat tiles, the filter box and the
 * table. The table's columns depend on WebFields switches and on whether the race has teams. The
 * header loop and the row loop test the same conditions in the same order, so a column added to
 * one must be added to the other at the same position.
 */
package torlalor.servlets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.NaturalRowSorter;
import torlalor.TorlaLorView;
import torlalor.TorlaLorView.ColumnIndex;
import torlalor.scoring.TeamScorer;

/**
 * The web admin list: every registration as a table, with a filter box,
 * check-in badges and one-click “Check in”.
 */
public class RaceAdminWebServerHandler extends HttpServlet {

    /**
     * Set once at construction and passed to the login check and to both snapshot readers on every
     * request.
     */
    private final TorlaLorView rtv;

    public RaceAdminWebServerHandler(TorlaLorView rtv) {
        this.rtv = rtv;
    }

    /** Optional columns, shown only when the event turns them on. */
    private static final ColumnIndex[] OPTIONAL = {
            ColumnIndex.SHIRT_SIZE,
            ColumnIndex.WAIVER,
            ColumnIndex.PAID
    };

    /**
     * Any constant without a case falls back to its enum name, so a new OPTIONAL entry without a
     * case would show its raw name as the heading.
     */
    private static String header(ColumnIndex c) {
        switch (c) {
            case SHIRT_SIZE:
                return "Shirt";
            case WAIVER:
                return "Waiver";
            case PAID:
                return "Paid";
            default:
                return c.name();
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // A null session means the request was not let through, so the handler returns without
        // writing any output of its own.
        WebAuth.Session s = LoginWebServerHandler.require(req, resp, rtv, "registrations");
        if (s == null) {
            return;
        }

        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        Racers roster = Racers.read(rtv);
        // Read once per request; this one flag controls the stat tile, the table column and the
        // per-row button together.
        boolean checkIn = WebFields.checkIn();

        // Sort by "last, first" so a racer can be found by eye as well as by filter.
        List<Object[]> list = new ArrayList<Object[]>(roster.rows);
        // The sort works on a copy, so roster.rows keeps model order. Racers.get returns "" for
        // missing cells, so a racer with no last name compares as ", First".
        Collections.sort(list, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                String an = Racers.get(a, ColumnIndex.LASTNAME) + ", " + Racers.get(a, ColumnIndex.FIRSTNAME);
                String bn = Racers.get(b, ColumnIndex.LASTNAME) + ", " + Racers.get(b, ColumnIndex.FIRSTNAME);
                return NaturalRowSorter.NATURAL.compare(an, bn);
            }
        });

        // Headline counts.
        int checked = 0, paid = 0, waivers = 0, counters = 0;
        // Paid and waiver cells count through Racers.isTrue, so " Yes ", "TRUE" and "1" count and
        // "y" does not. All four totals are counted even when their tiles are hidden.
        for (Object[] r : list) {
            checked += Racers.checkedIn(r) ? 1 : 0;
            paid += Racers.isTrue(r[ColumnIndex.PAID.ordinal()]) ? 1 : 0;
            waivers += Racers.isTrue(r[ColumnIndex.WAIVER.ordinal()]) ? 1 : 0;
            counters += TeamScorer.isCounterValue(
                    r[ColumnIndex.COUNTER.ordinal()]) ? 1 : 0;
        }

        StringBuilder b = new StringBuilder();
        b.append(WebUi.okMessage(req.getParameter("ok")));

        b.append("<div class=\"toolbar\"><h1 class=\"page-title\">Registrations</h1>"
                + "<div class=\"actions\">"
                + "<a class=\"btn btn-primary\" href=\"/servlets/newregistration\">+ New registration</a>"
                + "<a class=\"btn btn-secondary\" href=\"/servlets/resultsentry\">Enter results</a>"
                + "</div></div>");

        b.append("<div class=\"stats\">");
        // The Racers and Counters tiles are always shown, even when the team column is hidden.
        stat(b, list.size(), "Racers");
        if (checkIn) {
            stat(b, checked, "Checked in");
        }
        if (WebFields.shows(ColumnIndex.PAID)) {
            stat(b, paid, "Paid");
        }
        if (WebFields.shows(ColumnIndex.WAIVER)) {
            stat(b, waivers, "Waivers signed");
        }
        stat(b, counters, "Counters");
        b.append("</div>");

        // data-filter="racers" must match the table id "racers" written below, or the filter box
        // has nothing to act on.
        b.append("<section class=\"panel\"><div class=\"panel-head\"><h2>All racers</h2>"
                + "<input class=\"table-filter\" type=\"search\" placeholder=\"Filter by name, bib, team…\" "
                + "data-filter=\"racers\"></div>");

        // With an empty roster no table is written at all, while the stat tiles above still show
        // zeros.
        if (list.isEmpty()) {
            b.append("<div class=\"empty\"><p>No registrations yet.</p></div>");
        } else {
            b.append("<div class=\"table-wrap\"><table id=\"racers\" class=\"table compact-table sortable\"><thead><tr>");
            b.append("<th data-sort>Name</th><th class=\"rnum\" data-sort>Bib</th>");
            if (WebFields.shows(ColumnIndex.AGE)) {
                b.append("<th class=\"rnum\" data-sort>Age</th>");
            }
            b.append("<th data-sort>Sex</th><th data-sort>Event</th>");
            if (roster.hasTeams) {
                b.append("<th data-sort>Team</th>");
            }
            b.append("<th class=\"center\" data-sort>Counter</th>");
            // Same OPTIONAL order and the same shows() test as the row loop, so each heading stays
            // above its own cells.
            for (ColumnIndex c : OPTIONAL) {
                if (WebFields.shows(c)) {
                    b.append("<th data-sort>").append(header(c)).append("</th>");
                }
            }
            if (checkIn) {
                b.append("<th data-sort>Checked in</th>");
            }
            // The last, empty heading sits above the row-actions cell.
            b.append("<th></th></tr></thead><tbody>");

            for (Object[] r : list) {
                String uuid = Racers.get(r, ColumnIndex.UUID);
                // The UUID is URL-encoded for the query string. The name link and the Edit button
                // share this link.
                String editLink = "/servlets/register?id=" + ResultsView.urlPart(uuid);
                b.append("<tr>");
                b.append("<td><a href=\"").append(editLink).append("\">")
                        .append(WebUi.esc(Racers.get(r, ColumnIndex.LASTNAME))).append(", ")
                        .append(WebUi.esc(Racers.get(r, ColumnIndex.FIRSTNAME))).append("</a></td>");
                b.append("<td class=\"rnum\">").append(WebUi.esc(Racers.get(r, ColumnIndex.BIB_NUMBER))).append("</td>");
                if (WebFields.shows(ColumnIndex.AGE)) {
                    b.append("<td class=\"rnum\">").append(WebUi.esc(Racers.get(r, ColumnIndex.AGE))).append("</td>");
                }
                b.append("<td>").append(WebUi.esc(Racers.get(r, ColumnIndex.SEX))).append("</td>");
                b.append("<td>").append(WebUi.esc(Racers.get(r, ColumnIndex.EVENT))).append("</td>");
                if (roster.hasTeams) {
                    b.append("<td>").append(WebUi.esc(Racers.get(r, ColumnIndex.TEAM))).append("</td>");
                }
                // Shows a tick when the COUNTER cell passes TeamScorer.isCounterValue, otherwise
                // an empty cell.
                b.append("<td class=\"center\">")
                        .append(TeamScorer.isCounterValue(
                        r[ColumnIndex.COUNTER.ordinal()]) ? "✓" : "").append("</td>");

                for (ColumnIndex c : OPTIONAL) {
                    if (!WebFields.shows(c)) {
                        continue;
                    }
                    String v = Racers.get(r, c);
                    // Shirt size is shown as text. Waiver and Paid become Yes or No through
                    // isTrue, so "0" or an empty cell gives a "No" cell with the flag-no class.
                    if (c == ColumnIndex.SHIRT_SIZE) {
                        b.append("<td>").append(WebUi.esc(v)).append("</td>");
                    } else {
                        boolean yes = Racers.isTrue(v);
                        b.append(yes ? "<td>Yes</td>" : "<td class=\"flag-no\">No</td>");
                    }
                }

                if (checkIn) {
                    b.append(Racers.checkedIn(r)
                            ? "<td><span class=\"badge badge-green\">Yes</span></td>"
                            : "<td><span class=\"badge\">No</span></td>");
                }

                b.append("<td class=\"row-actions\">");
                // The button appears only when check-in is on and the row's REGISTERED cell is not
                // 1. The form posts the UUID with action=register and back=list, plus the
                // session's CSRF field. The UUID is HTML-escaped here because it sits in an
                // attribute.
                if (checkIn && !Racers.checkedIn(r)) {
                    b.append("<form method=\"post\" action=\"/servlets/register\">")
                            .append(WebAuth.csrfField(s))
                            .append("<input type=\"hidden\" name=\"id\" value=\"").append(WebUi.esc(uuid)).append("\">")
                            .append("<input type=\"hidden\" name=\"action\" value=\"register\">")
                            .append("<input type=\"hidden\" name=\"back\" value=\"list\">")
                            .append("<button class=\"btn btn-small\">Check in</button></form> ");
                }
                // The ampersand is written as &amp; because it sits inside an HTML attribute.
                b.append("<a class=\"btn btn-small\" href=\"").append(editLink).append("&amp;edit=1\">Edit</a>");
                b.append("</td></tr>");
            }
            b.append("</tbody></table></div>");
        }
        b.append("</section>");

        // The page is wrapped with the title, the "registrations" nav key and the session.
        WebUi.send(resp, WebUi.page(race, "Registrations", "registrations", s, b.toString()));
    }

    /**
     * The int value needs no escaping. Labels come only from literals in doGet and are written as
     * they are.
     */
    private static void stat(StringBuilder b, int value, String label) {
        b.append("<div class=\"stat\"><span class=\"stat-num\">").append(value)
                .append("</span><span class=\"stat-label\">").append(label).append("</span></div>");
    }
}
