/*
 * Sorts table rows by comparing each cell's text with one shared natural-order comparator, used
 * for every column whatever the model's columns are.
 */
package torlalor;

import java.util.Comparator;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Row sorter that orders every column with NATURAL, so bib 9 comes before bib 10.
 */
public class NaturalRowSorter<M extends TableModel> extends TableRowSorter<M> {

    /**
     * Compares the text of two values (null is ""). Runs of digits compare by their numeric value,
     * other characters one by one ignoring case, and a shorter text that matches the start of a
     * longer one comes first. Texts that are still equal ("7" and "007", "a" and "A") fall back to
     * plain String order, so the order is total.
     */
    public static final Comparator<Object> NATURAL = new Comparator<Object>() {

        public int compare(Object o1, Object o2) {
            String a = (o1 == null) ? "" : o1.toString();
            String b = (o2 == null) ? "" : o2.toString();
            int i = 0;
            int j = 0;
            while (i < a.length() && j < b.length()) {
                char ca = a.charAt(i);
                char cb = b.charAt(j);
                // A digit run is compared only when both texts have one at the same point; a digit
                // against a letter falls to the character comparison below.
                if (isDigit(ca) && isDigit(cb)) {
                    int endA = i;
                    while (endA < a.length() && isDigit(a.charAt(endA))) {
                        endA++;
                    }
                    int endB = j;
                    while (endB < b.length() && isDigit(b.charAt(endB))) {
                        endB++;
                    }
                    // Leading zeros don't count; then the longer run is the bigger number, and
                    // runs of the same length compare digit by digit.
                    int startA = i;
                    // Zeros are skipped but the last digit of the run is kept, so "000" compares
                    // as "0" and "0042" as "42".
                    while (startA < endA - 1 && a.charAt(startA) == '0') {
                        startA++;
                    }
                    int startB = j;
                    while (startB < endB - 1 && b.charAt(startB) == '0') {
                        startB++;
                    }
                    // Compared without parsing, so runs longer than any int or long can't
                    // overflow. "10" against "9" gives 2 - 1 = 1, which puts 9 first.
                    int lengths = (endA - startA) - (endB - startB);
                    if (lengths != 0) {
                        return lengths;
                    }
                    // Equal-length runs without leading zeros order the same as text and as
                    // numbers.
                    int digits = a.substring(startA, endA).compareTo(b.substring(startB, endB));
                    if (digits != 0) {
                        return digits;
                    }
                    i = endA;
                    j = endB;
                } else {
                    // Lower-cased so "b" and "B" tie here. A letter against a digit compares their
                    // character codes, so "1x" sorts before "ax".
                    int chars = Character.toLowerCase(ca) - Character.toLowerCase(cb);
                    if (chars != 0) {
                        return chars;
                    }
                    i++;
                    j++;
                }
            }
            // What is left unread decides next: "Smith" against "Smith2" leaves 0 and 1
            // characters, so "Smith" comes first.
            int rest = (a.length() - i) - (b.length() - j);
            if (rest != 0) {
                return rest;
            }
            // Reached only for texts equal by the rules above; upper case sorts first here, so "A"
            // precedes "a".
            return a.compareTo(b);
        }

        private boolean isDigit(char c) {
            // ASCII digits only, so digits of other scripts compare as characters.
            return c >= '0' && c <= '9';
        }
    };

    public NaturalRowSorter(M model) {
        super(model);
    }

    /**
     * Returned for every column rather than set per column: a change of the model's columns
     * clears the comparators set with setComparator. The cells reach it as their toString text.
     */
    @Override
    public Comparator<?> getComparator(int column) {
        return NATURAL;
    }
}
