/*
 * Serves the search page. After the login check it reads the race details and the roster and
 * renders the search form with the last query filled in. When a query is given, the matching
 * racers are listed below the form. Matching scans every cell of every roster row and keeps each
 * matching row once, in roster order. The Team and Checked in columns appear only when the roster
 * has teams and check-in is on, and WebUi.page wraps the body in the site layout before it is
 * sent.
 */
package torlalor.servlets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.TorlaLorView;
import torlalor.TorlaLorView.ColumnIndex;

/**
 * Racer search, behind the web password: lists the racers any of whose fields contains the text
 * in ?q=, ignoring case, as the desktop's Search tab does. Each links to its registration page.
 */
public class SearchWebServerHandler extends HttpServlet
{
    /**
     * The desktop view the roster and race details are read from on every request.
     */
    private final TorlaLorView rtv;

    public SearchWebServerHandler(TorlaLorView rtv)
    {
        this.rtv = rtv;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Without a session the method returns here and builds no page.
        WebAuth.Session session = LoginWebServerHandler.require(req, resp, rtv, "search");
        if (session == null)
            return;

        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        Racers roster = Racers.read(rtv);
        // Used both to refill the form and as the search text; an empty query shows the form
        // alone.
        String q = WebUi.param(req, "q");

        StringBuilder b = new StringBuilder("<h1 class=\"page-title\">Search</h1>");
        b.append("<section class=\"panel\"><form method=\"get\" action=\"/servlets/search\" class=\"form search-form\">")
                .append("<input type=\"search\" name=\"q\" value=\"").append(WebUi.esc(q))
                .append("\" placeholder=\"Name, bib, team, e-mail…\" autofocus>")
                .append("<button class=\"btn btn-primary\">Search</button></form>");

        if (!q.isEmpty())
        {
            // A row matches when any of its cells contains the text, ignoring case; the roster's
            // order is kept. Empty cells never match.
            String needle = q.toLowerCase();
            List<Object[]> found = new ArrayList<Object[]>();
            for (Object[] row : roster.rows)
            {
                for (Object cell : row)
                {
                    // Each cell goes through WebUi.str before the test. break stops at the first
                    // matching cell, so a row is added once even when several of its cells match.
                    if (WebUi.str(cell).toLowerCase().contains(needle))
                    {
                        found.add(row);
                        break;
                    }
                }
            }

            if (found.isEmpty())
            {
                b.append("<div class=\"empty\"><p>No racer matches \u201c").append(WebUi.esc(q)).append("\u201d.</p></div>");
            }
            else
            {
                // Read once, so the header and every row use the same setting.
                boolean checkIn = WebFields.checkIn();
                b.append("<p class=\"muted\">").append(found.size()).append(found.size() == 1 ? " racer found." : " racers found.")
                        .append("</p><div class=\"table-wrap\"><table class=\"table compact-table\"><thead><tr>")
                        .append("<th>Name</th><th class=\"rnum\">Bib</th><th>Event</th>");
                if (roster.hasTeams)
                    b.append("<th>Team</th>");
                if (checkIn)
                    b.append("<th>Checked in</th>");
                b.append("</tr></thead><tbody>");
                for (Object[] r : found)
                {
                    // The link goes by the racer's UUID, URL-encoded, rather than by the bib.
                    b.append("<tr><td><a href=\"/servlets/register?id=")
                            .append(ResultsView.urlPart(Racers.get(r, ColumnIndex.UUID))).append("\">")
                            .append(WebUi.esc(Racers.get(r, ColumnIndex.LASTNAME))).append(", ")
                            .append(WebUi.esc(Racers.get(r, ColumnIndex.FIRSTNAME))).append("</a></td>")
                            .append("<td class=\"rnum\">").append(WebUi.esc(Racers.get(r, ColumnIndex.BIB_NUMBER))).append("</td>")
                            .append("<td>").append(WebUi.esc(Racers.get(r, ColumnIndex.EVENT))).append("</td>");
                    if (roster.hasTeams)
                        b.append("<td>").append(WebUi.esc(Racers.get(r, ColumnIndex.TEAM))).append("</td>");
                    if (checkIn)
                        b.append(Racers.checkedIn(r)
                                ? "<td><span class=\"badge badge-green\">Yes</span></td>"
                                : "<td><span class=\"badge\">No</span></td>");
                    b.append("</tr>");
                }
                b.append("</tbody></table></div>");
            }
        }
        // Closes the section opened with the form, whether or not a search ran.
        b.append("</section>");
        WebUi.send(resp, WebUi.page(race, "Search", "search", session, b.toString()));
    }
}
