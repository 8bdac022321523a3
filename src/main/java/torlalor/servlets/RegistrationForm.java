/*
 * Renders the racer fields shared by the registration pages as one HTML string, and writes a
 * submitted form back into a roster row. fields() pre-fills inputs from a row array and uses the
 * Racers choices for events, teams and shirts. It hides any column that WebFields.shows rejects,
 * and save() reads the same parameter names back into the UndoableTableModel. The birthday is
 * shown as three dropdowns parsed from a month/day/year cell. birthdayParam turns the dropdowns
 * back into numbers for both save() and the new-registration handler.
 */
package torlalor.servlets;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import torlalor.TorlaLorView;
import torlalor.UndoableTableModel;
import torlalor.scoring.TeamScorer;

/**
 * The racer field list used by the registration forms. Fields the race
 * doesn't show are left out.
 */
final class RegistrationForm {
    /**
     * Short month names for the birthday dropdown, indexed by month minus one.
     */
    private static final String[] MONTHS =
            {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    private RegistrationForm() {
    }

    /** Fields pre-filled from {@code row}; null row is blank (new registration). */
    static String fields(Racers racers, Object[] row) {
        StringBuilder b = new StringBuilder();
        b.append("<div class=\"form-grid\">");
        text(b, "First name", "firstname", Racers.get(row, TorlaLorView.ColumnIndex.FIRSTNAME), 40, true);
        text(b, "Last name", "lastname", Racers.get(row, TorlaLorView.ColumnIndex.LASTNAME), 40, true);
        text(b, "Bib", "bib", Racers.get(row, TorlaLorView.ColumnIndex.BIB_NUMBER), 9, false);
        select(b, "Event", "event", racers.events, Racers.get(row, TorlaLorView.ColumnIndex.EVENT));
        if (racers.hasTeams) {
            select(b, "Team", "team", racers.teams, Racers.get(row, TorlaLorView.ColumnIndex.TEAM));
        }
        // The shirt dropdown also needs at least one configured size; with none, no shirt field is
        // rendered and save() receives no shirt parameter.
        if (WebFields.shows(TorlaLorView.ColumnIndex.SHIRT_SIZE) && racers.shirts.length > 0) {
            select(b, "Shirt size", "shirt", racers.shirts,
                    Racers.get(row, TorlaLorView.ColumnIndex.SHIRT_SIZE));
        }
        if (WebFields.shows(TorlaLorView.ColumnIndex.EMAIL)) {
            b.append("<label class=\"field\"><span class=\"field-label\">E-mail</span>")
                    .append("<input type=\"email\" name=\"email\" maxlength=\"80\" value=\"")
                    .append(WebUi.esc(Racers.get(row, TorlaLorView.ColumnIndex.EMAIL))).append("\"></label>");
        }
        if (WebFields.shows(TorlaLorView.ColumnIndex.BIRTHDAY)) {
            birthday(b, Racers.get(row, TorlaLorView.ColumnIndex.BIRTHDAY));
        }
        b.append("</div>");

        // Sex is matched against the stored cell ignoring case; any other value leaves both radios
        // unchecked. The required attribute on one radio makes the whole sex group required in the
        // browser.
        boolean male = "male".equalsIgnoreCase(Racers.get(row, TorlaLorView.ColumnIndex.SEX));
        boolean female = "female".equalsIgnoreCase(Racers.get(row, TorlaLorView.ColumnIndex.SEX));
        b.append("<div class=\"field\"><span class=\"field-label\">Sex</span><div class=\"radio-row\">")
                .append("<label><input type=\"radio\" name=\"sex\" value=\"Female\"")
                .append(female ? " checked" : "").append(" required> Female</label>")
                .append("<label><input type=\"radio\" name=\"sex\" value=\"Male\"")
                .append(male ? " checked" : "").append("> Male</label>")
                .append("</div></div>");

        b.append("<div class=\"check-row\">");
        // The row != null test comes first, so a new registration never indexes into a missing
        // array and each checkbox starts unchecked.
        check(b, "counter", "X", "Counter", row != null && TeamScorer.isCounterValue(row[TorlaLorView.ColumnIndex.COUNTER.ordinal()]));
        if (WebFields.shows(TorlaLorView.ColumnIndex.PAID)) {
            check(b, "paid", "True", "Paid", row != null && Racers.isTrue(row[TorlaLorView.ColumnIndex.PAID.ordinal()]));
        }
        if (WebFields.shows(TorlaLorView.ColumnIndex.WAIVER)) {
            check(b, "waiver", "True", "Waiver signed", row != null && Racers.isTrue(row[TorlaLorView.ColumnIndex.WAIVER.ordinal()]));
        }
        b.append("</div>");
        return b.toString();
    }

    private static void text(StringBuilder b, String label, String name, String value, int max, boolean required) {
        b.append("<label class=\"field\"><span class=\"field-label\">").append(label)
                .append("</span><input type=\"text\" name=\"").append(name).append("\" maxlength=\"").append(max)
                .append("\" value=\"").append(WebUi.esc(value)).append("\"")
                .append(required ? " required" : "").append("></label>");
    }

    /**
     * Marks the option equal to selected, ignoring case. If the stored value matches no option and
     * isn't empty, it is appended as an extra selected option, so re-saving keeps it instead of
     * the browser falling back to the first option. For example, options {5K, 10K} with selected
     * Half give three options with Half chosen.
     */
    private static void select(StringBuilder b, String label, String name, String[] options, String selected) {
        b.append("<label class=\"field\"><span class=\"field-label\">").append(label)
                .append("</span><select name=\"").append(name).append("\">");
        boolean found = false;
        for (String option : options) {
            boolean sel = option.equalsIgnoreCase(selected);
            found |= sel;
            b.append("<option").append(sel ? " selected" : "").append(">").append(WebUi.esc(option)).append("</option>");
        }
        if (!found && !selected.isEmpty()) {
            b.append("<option selected>").append(WebUi.esc(selected)).append("</option>");
        }
        b.append("</select></label>");
    }

    private static void check(StringBuilder b, String name, String value, String label, boolean checked) {
        b.append("<label><input type=\"checkbox\" name=\"").append(name).append("\" value=\"").append(value)
                .append("\"").append(checked ? " checked" : "").append("> ").append(label).append("</label>");
    }

    /**
     * Splits the stored cell on slashes as month/day/year, so 7/4/1990 gives month 7, day 4, year
     * 1990. Any other shape leaves all three at 0, and an unreadable part leaves that part at 0. A
     * 0 matches no option, so the browser shows the placeholder.
     */
    private static void birthday(StringBuilder b, String value) {
        String[] parts = value.split("/");
        int month = 0;
        int day = 0;
        int year = 0;
        if (parts.length == 3) {
            month = WebFields.toInt(parts[0], 0);
            day = WebFields.toInt(parts[1], 0);
            year = WebFields.toInt(parts[2], 0);
        }
        b.append("<div class=\"field\"><span class=\"field-label\">Birthday</span><div class=\"birthday\">")
                .append("<select name=\"month\"><option value=\"\">Month</option>");
        for (int m = 1; m <= 12; m++) {
            b.append("<option value=\"").append(m).append("\"").append(month == m ? " selected" : "")
                    .append(">").append(MONTHS[m - 1]).append("</option>");
        }
        b.append("</select><select name=\"day\"><option value=\"\">Day</option>");
        for (int d = 1; d <= 31; d++) {
            b.append("<option").append(day == d ? " selected" : "").append(">").append(d).append("</option>");
        }
        b.append("</select><select name=\"year\"><option value=\"\">Year</option>");
        // Years run from the current year back 110 years, 111 options in all; a stored year
        // outside that span is left unselected.
        int now = Calendar.getInstance().get(Calendar.YEAR);
        for (int y = now; y >= now - 110; y--) {
            b.append("<option").append(year == y ? " selected" : "").append(">").append(y).append("</option>");
        }
        b.append("</select></div></div>");
    }

    /** Birthday from the three dropdowns as {month, day, year}, or null. */
    static int[] birthdayParam(HttpServletRequest request) {
        int month = WebFields.toInt(request.getParameter("month"), 0);
        int day = WebFields.toInt(request.getParameter("day"), 0);
        int year = WebFields.toInt(request.getParameter("year"), 0);
        // Each part is range-checked on its own. A missing or unreadable dropdown becomes 0
        // through toInt and so yields null, as does any year before 1900.
        if (month < 1 || month > 12 || day < 1 || day > 31 || year < 1900) {
            return null;
        }
        return new int[]{month, day, year};
    }

    /** Writes the form's fields into a saved roster row. */
    static void save(TorlaLorView rtv, int row, HttpServletRequest request) {
        // Each text field goes through set(), so a parameter absent from the request, such as a
        // field that wasn't rendered, leaves its column unchanged.
        UndoableTableModel model = rtv.GetAllRunnersTableModel();
        set(model, request.getParameter("lastname"), row, TorlaLorView.ColumnIndex.LASTNAME);
        set(model, request.getParameter("firstname"), row, TorlaLorView.ColumnIndex.FIRSTNAME);
        set(model, request.getParameter("event"), row, TorlaLorView.ColumnIndex.EVENT);
        set(model, request.getParameter("email"), row, TorlaLorView.ColumnIndex.EMAIL);
        set(model, request.getParameter("sex"), row, TorlaLorView.ColumnIndex.SEX);
        set(model, request.getParameter("bib"), row, TorlaLorView.ColumnIndex.BIB_NUMBER);
        set(model, request.getParameter("shirt"), row, TorlaLorView.ColumnIndex.SHIRT_SIZE);
        set(model, request.getParameter("team"), row, TorlaLorView.ColumnIndex.TEAM);
        int[] bday = birthdayParam(request);
        if (WebFields.shows(TorlaLorView.ColumnIndex.BIRTHDAY) && bday != null) {
            // Stored as month/day/year without padding, the same shape birthday() splits when the
            // form is shown again.
            model.setValueAt(bday[0] + "/" + bday[1] + "/" + bday[2], row, TorlaLorView.ColumnIndex.BIRTHDAY.ordinal());
            if (WebFields.shows(TorlaLorView.ColumnIndex.AGE)) {
                try {
                    // The race date is read as month/day/year. A non-numeric part
                    // (NumberFormatException) or fewer than three parts
                    // (ArrayIndexOutOfBoundsException) falls to the catch below. The age is
                    // recomputed only when a valid birthday was submitted.
                    String[] md = rtv.GetRaceSettings().GetRaceDate().split("/");
                    java.util.Date raceday = new GregorianCalendar(
                            Integer.valueOf(md[2]), Integer.valueOf(md[0]), Integer.valueOf(md[1])).getTime();
                    java.util.Date birthday = new GregorianCalendar(bday[2], bday[0], bday[1]).getTime();
                    model.setValueAt(String.valueOf(TorlaLorView.dateDifference(raceday, birthday)), row,
                            TorlaLorView.ColumnIndex.AGE.ordinal());
                } catch (RuntimeException ignored) {
                    // Unreadable race date: the age is left as it was.
                }
            }
        }
        // Unlike set(), an unchecked box sends no parameter, so absence here means unchecked and
        // is written as False.
        if (WebFields.shows(TorlaLorView.ColumnIndex.PAID)) {
            model.setValueAt(request.getParameter("paid") != null ? "True" : "False", row,
                    TorlaLorView.ColumnIndex.PAID.ordinal());
        }
        if (WebFields.shows(TorlaLorView.ColumnIndex.WAIVER)) {
            model.setValueAt(request.getParameter("waiver") != null ? "True" : "False", row,
                    TorlaLorView.ColumnIndex.WAIVER.ordinal());
        }
        // Written on every save regardless of WebFields, matching the counter checkbox that
        // fields() always renders; any value other than X clears it.
        model.setValueAt("X".equals(request.getParameter("counter")) ? "X" : "", row,
                TorlaLorView.ColumnIndex.COUNTER.ordinal());
    }

    /**
     * Writes the trimmed value only when the parameter was sent and the column is shown.
     */
    private static void set(UndoableTableModel model, String value, int row, TorlaLorView.ColumnIndex column) {
        if (value != null && WebFields.shows(column)) {
            model.setValueAt(value.trim(), row, column.ordinal());
        }
    }
}
