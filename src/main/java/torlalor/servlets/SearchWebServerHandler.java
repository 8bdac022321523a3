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
    private final TorlaLorView rtv;

    public SearchWebServerHandler(TorlaLorView rtv)
    {
        this.rtv = rtv;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        WebAuth.Session session = LoginWebServerHandler.require(req, resp, rtv, "search"); //$NON-NLS-1$
        if (session == null)
            return;

        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        Racers roster = Racers.read(rtv);
        String q = WebUi.param(req, "q"); //$NON-NLS-1$

        StringBuilder b = new StringBuilder("<h1 class=\"page-title\">Search</h1>"); //$NON-NLS-1$
        b.append("<section class=\"panel\"><form method=\"get\" action=\"/servlets/search\" class=\"form search-form\">") //$NON-NLS-1$
                .append("<input type=\"search\" name=\"q\" value=\"").append(WebUi.esc(q)) //$NON-NLS-1$
                .append("\" placeholder=\"Name, bib, team, e-mail…\" autofocus>") //$NON-NLS-1$
                .append("<button class=\"btn btn-primary\">Search</button></form>"); //$NON-NLS-1$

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
                    if (WebUi.str(cell).toLowerCase().contains(needle))
                    {
                        found.add(row);
                        break;
                    }
                }
            }

            if (found.isEmpty())
            {
                b.append("<div class=\"empty\"><p>No racer matches \u201c").append(WebUi.esc(q)).append("\u201d.</p></div>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                boolean checkIn = WebFields.checkIn();
                b.append("<p class=\"muted\">").append(found.size()).append(found.size() == 1 ? " racer found." : " racers found.") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        .append("</p><div class=\"table-wrap\"><table class=\"table compact-table\"><thead><tr>") //$NON-NLS-1$
                        .append("<th>Name</th><th class=\"rnum\">Bib</th><th>Event</th>"); //$NON-NLS-1$
                if (roster.hasTeams)
                    b.append("<th>Team</th>"); //$NON-NLS-1$
                if (checkIn)
                    b.append("<th>Checked in</th>"); //$NON-NLS-1$
                b.append("</tr></thead><tbody>"); //$NON-NLS-1$
                for (Object[] r : found)
                {
                    b.append("<tr><td><a href=\"/servlets/register?id=") //$NON-NLS-1$
                            .append(ResultsView.urlPart(Racers.get(r, ColumnIndex.UUID))).append("\">") //$NON-NLS-1$
                            .append(WebUi.esc(Racers.get(r, ColumnIndex.LASTNAME))).append(", ") //$NON-NLS-1$
                            .append(WebUi.esc(Racers.get(r, ColumnIndex.FIRSTNAME))).append("</a></td>") //$NON-NLS-1$
                            .append("<td class=\"rnum\">").append(WebUi.esc(Racers.get(r, ColumnIndex.BIB_NUMBER))).append("</td>") //$NON-NLS-1$ //$NON-NLS-2$
                            .append("<td>").append(WebUi.esc(Racers.get(r, ColumnIndex.EVENT))).append("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
                    if (roster.hasTeams)
                        b.append("<td>").append(WebUi.esc(Racers.get(r, ColumnIndex.TEAM))).append("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
                    if (checkIn)
                        b.append(Racers.checkedIn(r)
                                ? "<td><span class=\"badge badge-green\">Yes</span></td>" //$NON-NLS-1$
                                : "<td><span class=\"badge\">No</span></td>"); //$NON-NLS-1$
                    b.append("</tr>"); //$NON-NLS-1$
                }
                b.append("</tbody></table></div>"); //$NON-NLS-1$
            }
        }
        b.append("</section>"); //$NON-NLS-1$
        WebUi.send(resp, WebUi.page(race, "Search", "search", session, b.toString())); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
