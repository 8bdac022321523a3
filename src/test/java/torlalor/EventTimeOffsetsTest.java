/*
 * Tests how event start offsets move a finish time. The offset typed into the offsets window, the
 * runner's own offset and the clock time combine into an adjusted time, which is stored on the
 * runner and shown in the time table. Offsets are kept per race type, must follow their type by
 * name when the race types change, and are zero for any type or index that has none.
 * GetAdjustedTime is also checked directly for padding, borrowing across fields, negative results
 * and text that is not a time.
 */
package torlalor;

import static torlalor.TestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Event start offsets set in Tools > Event Start Time Offsets, and the adjusted times they give. */
class EventTimeOffsetsTest {

    static TorlaLorView view;
    static EventTimeOffsetsGUI offsets;

    @BeforeAll
    static void start() throws Exception {
        view = TestApp.view();
        // The offsets window belongs to the view, so all three tests work on the same object.
        offsets = view.GetStartTimeOffsetsFrame();
    }

    @Test
    void offsetSetInTheWindowGivesTheAdjustedTimeOfAFinish() throws Exception {
        int runner = TestApp.onEdt(() -> {
            view.GetRaceSettings().SetDate("06/15/2025");
            view.GetRaceSettings().SetRaceTypes(new String[] {"5K", "10K"});
            // The last argument is the runner's own offset of 1:30.
            return view.AddNewRunner("Ames", "Al", "10K", "", "1990-07-04", "Male", "7", "", "", "", "", "", "", "", "", "", "", "00:01:30");
        });
        TestApp.onEdt(() -> {
            menuItem("setEventTimeOffsetsMenuItem").doClick();
            assertTrue(offsets.isShowing());
            JTable table = (JTable) find(offsets, "offsetsTable");
            // Row 1 holds the second race type set above, 10K.
            assertEquals("10K", table.getValueAt(1, 0));
            // Typed by the user into the 10K row: the 10K starts 10 minutes after the clock.
            table.setValueAt("00:10:00", 1, 1);
            ((AbstractButton) find(offsets, "closeButton")).doClick();
            return null;
        });
        // Bib 7 finishes at 30:00 on the race clock.
        TestApp.onEdt(() -> {
            // Adds a finish row with its clock time and no bib, then types bib 7 into column 2 as
            // a separate edit.
            view.GetTimeTable().addRow(new Object[] {"1", "00:30:00.000", "", "", "", ""});
            view.GetTimeTable().setValueAt("7", 0, 2);
            return null;
        });
        // 30:00 minus the 10K offset of 10:00 and minus the runner's 1:30 leaves 18:30.
        assertEquals("00:18:30.000", TestApp.onEdt(() -> view.GetAllRunnersTableModel().getValueAt(runner, TorlaLorView.ColumnIndex.ADJUSTED_RACE_TIME.ordinal())));
        // Column 7 of the time table holds the adjusted time and must show the same text as the
        // runner's.
        assertEquals("00:18:30.000", TestApp.onEdt(() -> view.GetTimeTable().getValueAt(0, 7)));
    }

    @Test
    void offsetsFollowTheirRaceTypesByNameAndAreNeverMissing() throws Exception {
        TestApp.onEdt(() -> {
            // As a race file loads: the ~RACES~ line, then the ~OFFSETS~ line by position.
            offsets.UpdateRaceTypes(new String[] {"5K", "10K"});
            offsets.SetRaceOffsets(new String[] {"00:05:00", "00:10:00"});
            // The race types are changed in Race Settings.
            view.GetRaceSettings().SetRaceTypes(new String[] {"10K", "Kids", "5K"});
            view.UpdateSettings();
            return null;
        });
        // Index 0 is now 10K and keeps 10:00, and Kids at index 1 has no offset. 5K at index 2
        // keeps 5:00, and index 3, past the last type, still gives zero.
        assertEquals("00:10:00", offsets.GetRaceTimeOffset(0));
        assertEquals("00:00:00", offsets.GetRaceTimeOffset(1));
        assertEquals("00:05:00", offsets.GetRaceTimeOffset(2));
        assertEquals("00:00:00", offsets.GetRaceTimeOffset(3));
        // 5:00 is 300 seconds, and Relay, which is not a race type, counts as zero.
        assertEquals(300, offsets.GetEventOffsetSeconds("5K"));
        assertEquals(0, offsets.GetEventOffsetSeconds("Kids"));
        assertEquals(0, offsets.GetEventOffsetSeconds("Relay"));
    }

    @Test
    void adjustedTimeSubtractsBothOffsetsAndIsZeroPadded() throws Exception {
        TestApp.onEdt(() -> {
            offsets.UpdateRaceTypes(new String[] {"5K", "10K"});
            offsets.SetRaceOffsets(new String[] {"00:10:00", ""});
            return null;
        });
        // No offsets: the race time itself, padded.
        assertEquals("01:48:00.000", offsets.GetAdjustedTime("01:48:00.000", "00:00:00", "00:00:00"));
        // An unpadded time is padded to two-digit fields and three-digit milliseconds, and Relay
        // adds no offset.
        assertEquals("01:02:03.400", offsets.GetAdjustedTime("1:02:03.4", "Relay", ""));
        // An empty runner offset and the text "null" both count as zero.
        assertEquals("00:05:03.007", offsets.GetAdjustedTime("00:05:03.007", "10K", "null"));
        // Hours are not wrapped at a day.
        assertEquals("26:00:00.000", offsets.GetAdjustedTime("26:00:00.000", "10K", ""));
        // Event offset and runner offset both come off, borrowing across the fields.
        assertEquals("00:18:30.000", offsets.GetAdjustedTime("00:30:00.000", "5K", "00:01:30"));
        // The event name matches after trimming and ignoring case: 20:00.250 minus 10:00 minus
        // 0:01 leaves 9:59.250.
        assertEquals("00:09:59.250", offsets.GetAdjustedTime("00:20:00.250", " 5k ", "00:00:01"));
        // A start after the finish, and a time that is not a time.
        assertEquals("-00:05:00.000", offsets.GetAdjustedTime("00:05:00.000", "5K", ""));
        assertEquals("DNF", offsets.GetAdjustedTime("DNF", "5K", ""));
        // Padded text sorts as the times do.
        assertTrue(offsets.GetAdjustedTime("00:19:59.000", "5K", "").compareTo(offsets.GetAdjustedTime("01:10:00.000", "5K", "")) < 0);
    }

    static JMenuItem menuItem(String name) {
        // Searches only the top level of each menu, and throws when no item there has that name.
        for (int m = 0; m < view.getMenuBar().getMenuCount(); m++) {
            for (Component c : view.getMenuBar().getMenu(m).getMenuComponents()) {
                if (name.equals(c.getName())) return (JMenuItem) c;
            }
        }
        throw new AssertionError("no menu item " + name);
    }
}
