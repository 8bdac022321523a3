/*
 * Shows a race time in a large, resizable label whose font size, text colour and background are
 * set from a row of controls above it. Its owner pushes pre-formatted time strings in through
 * UpdateTime, which shows or cuts the fraction depending on the checkbox. The constructor first
 * builds the widgets, then sets the spinner and both colour boxes. Those calls fire the same
 * listeners a user would, so the digital font and colours are applied at start-up. Each spinner
 * change reloads the TrueType font from the classpath, and each colour box maps its item name to a
 * java.awt.Color by reflection.
 */
package torlalor;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Large race clock window.
 */
public class StandaloneClock extends JFrame {

    private static String[] names = {"DS-DIGI.TTF", "DS-DIGIB.TTF", "DS-DIGII.TTF", "DS-DIGIT.TTF"};
    /**
     * Font file under torlalor/resources that is loaded each time the size spinner changes.
     */
    String FONT_NAME = "digital-7m.ttf";

    /**
     * Builds the window. The setup calls after initComponents only have an effect because the
     * listeners are attached by then.
     */
    public StandaloneClock() {
        initComponents();

        // Moving the spinner from its default 0 to 200 fires fontSizeSpinnerStateChanged. That
        // replaces the resource-map font on timeLabel with FONT_NAME at 200 pt.
        fontSizeSpinner.setValue(200);
        // setSelectedItem fires the combo box action listeners, so the background and text colours
        // are applied here rather than left at the resource-map values.
        bgColorDropBox.setSelectedItem("WHITE");
        textColorDropBox.setSelectedItem("BLACK");
        this.setTitle("Race Clock");
        // The icon is read through the system class loader, so the image must sit on the classpath
        // at exactly this path.
        this.setIconImage(Toolkit.getDefaultToolkit().createImage(
                ClassLoader.getSystemResource("torlalor/resources/plus.png")));
    }

    /**
     * Loads a TrueType file from torlalor/resources and registers it with the local graphics
     * environment on every call. Any failure, including a missing resource, falls back to a 24 pt
     * serif font, which is still resized to the requested size.
     */
    public static Font getFont(String theFont, float size) {
        Font font = null;
        try {
            String filePath = "torlalor/resources/" + theFont;
            // The stream is closed by try-with-resources once the font has been parsed. A missing
            // resource yields a null stream, and the resulting exception ends in the fallback
            // below.
            try (InputStream is = ClassLoader.getSystemResourceAsStream(filePath)) {
                font = Font.createFont(Font.TRUETYPE_FONT, is);
            }
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // Registering makes the loaded face known to the local graphics environment by its
            // family name, in addition to the Font object returned here.
            ge.registerFont(font);
        } catch (Exception e) {
            e.printStackTrace();
            String filePath = "torlalor/resources/" + theFont;
            System.err.println(filePath + " not loaded.  Using serif font.");
            font = new Font("serif", Font.PLAIN, 24);
        }
        // deriveFont(float) keeps the style and changes only the size. For example, a call with
        // 200f returns a 200 pt copy, whether the TrueType face loaded or the fallback was used.
        return font.deriveFont(size);
    }

    /**
     * Convert a String to a Color value. Could be a standard color name such
     * as RED, or a #RRGGBB string.
     *
     * @param color A String representing a Color
     * @param defaultColor Use this if the string does not have a valid color
     * @return A Color with the desired color.
     */
    public static Color stringToColor(String color, Color defaultColor) {
        Color result = defaultColor;

        if (color == null) {
            return result;
        }
        try {
            // Color.decode parses numeric forms such as "#FF0000". A constant name like "RED" is
            // not a number and throws NumberFormatException, which sends it to the field lookup.
            result = Color.decode(color);
        } catch (NumberFormatException nfe) {
            try {
                // Looks up a public static field of Color with exactly this name. "DARK_GRAY"
                // gives Color.DARK_GRAY. The match is case-sensitive, so an unknown name throws,
                // is caught, and the default is kept.
                Field f = Color.class.getField(color);
                result = (Color) (f.get(null));
            } catch (Exception ce) {
                // if we get here, just return the default color
            }
        }
        return result;
    }

    /**
     * Writes s to the label, showing milliseconds only while the checkbox is ticked. Unticked,
     * "00:01:05.123" becomes "00:01:05". In that case s must contain a dot, because indexOf would
     * return -1 and substring(0, -1) throws.
     */
    void UpdateTime(String s) {
        if (milliCheckBox.isSelected()) {
            this.timeLabel.setText(s);
        } else {
            this.timeLabel.setText(s.substring(0, s.indexOf(".")));
        }
    }

    /**
     * Creates the widgets, takes their initial font, colour and texts from the application's
     * resource map, wires every listener and lays the controls out in clockBgPanel.
     */
    private void initComponents() {
        clockBgPanel = new JPanel();
        timeLabel = new JLabel();
        bgColorDropBox = new JComboBox();
        textColorDropBox = new JComboBox();
        fontSizeSpinner = new JSpinner();
        milliCheckBox = new JCheckBox();

        setName("Form");

        // Resource keys are the component name plus a property, such as "timeLabel.font", looked
        // up for the StandaloneClock class in the TorlaLorApp context.
        ResourceMap resourceMap = Application.getInstance(TorlaLorApp.class).getContext().getResourceMap(StandaloneClock.class);
        clockBgPanel.setBackground(resourceMap.getColor("clockBgPanel.background"));
        clockBgPanel.setName("clockBgPanel");

        timeLabel.setFont(resourceMap.getFont("timeLabel.font"));
        timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timeLabel.setText(resourceMap.getString("timeLabel.text"));
        timeLabel.setName("timeLabel");

        // The item strings must equal Color field names exactly, because stringToColor resolves
        // them by reflection.
        bgColorDropBox.setModel(new DefaultComboBoxModel(new String[]{"BLACK", "BLUE", "CYAN", "DARK_GRAY", "GRAY", "GREEN", "LIGHT_GRAY", "MAGENTA", "ORANGE", "PINK", "RED", "WHITE", "YELLOW"}));
        bgColorDropBox.setName("bgColorDropBox");
        bgColorDropBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bgColorDropBoxActionPerformed(evt);
            }
        });

        // Same list as the background box, so any colour can be used for either text or
        // background.
        textColorDropBox.setModel(new DefaultComboBoxModel(new String[]{"BLACK", "BLUE", "CYAN", "DARK_GRAY", "GRAY", "GREEN", "LIGHT_GRAY", "MAGENTA", "ORANGE", "PINK", "RED", "WHITE", "YELLOW"}));
        textColorDropBox.setName("textColorDropBox");
        textColorDropBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textColorDropBoxActionPerformed(evt);
            }
        });

        fontSizeSpinner.setName("fontSizeSpinner");
        // Every spinner change reloads the font file from disk, not just a resize of the current
        // font.
        fontSizeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                fontSizeSpinnerStateChanged(evt);
            }
        });

        milliCheckBox.setText(resourceMap.getString("milliCheckBox.text"));
        milliCheckBox.setName("milliCheckBox");
        // The checkbox needs no immediate action; UpdateTime reads its state on every call.
        milliCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                milliCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout clockBgPanelLayout = new GroupLayout(clockBgPanel);
        clockBgPanel.setLayout(clockBgPanelLayout);
        // Horizontally, the label spans the full width (preferred 719 px, growing without limit).
        // The spinner (fixed 64 px), both combo boxes and the checkbox sit in one row above it.
        clockBgPanelLayout.setHorizontalGroup(
                clockBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(clockBgPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(clockBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(timeLabel, GroupLayout.DEFAULT_SIZE, 719, Short.MAX_VALUE)
                                        .addGroup(clockBgPanelLayout.createSequentialGroup()
                                                .addComponent(fontSizeSpinner, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(bgColorDropBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(textColorDropBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(milliCheckBox)
                                        )
                                )
                                .addContainerGap()
                        )
        );
        // Vertically, the controls share a baseline row, then an 18 px gap, then the label
        // (preferred 322 px, growing), so resizing the window enlarges only the label area.
        clockBgPanelLayout.setVerticalGroup(
                clockBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(clockBgPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(clockBgPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(bgColorDropBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fontSizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textColorDropBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(milliCheckBox)
                                )
                                .addGap(18, 18, 18)
                                .addComponent(timeLabel, GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
                                .addContainerGap()
                        )
        );

        // The content pane holds only clockBgPanel, stretched in both directions, so the chosen
        // background fills the whole window.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(clockBgPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(clockBgPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Sizes the frame to the preferred sizes set above, before the constructor changes the
        // font to 200 pt.
        pack();
    }

/**
 * The spinner value is turned into a float through its string form; for example, Integer 200
 * becomes "200" and then 200.0f.
 */
private void fontSizeSpinnerStateChanged(ChangeEvent evt) {
    try {
        timeLabel.setFont(getFont(FONT_NAME, Float.valueOf(String.valueOf(fontSizeSpinner.getValue())).floatValue()));
    } catch (Exception e) {
        // getFont already catches load failures, so this fallback covers a spinner value that
        // cannot be read as a float, and uses 48 pt.
        timeLabel.setFont(getFont(FONT_NAME, 48.0f));
    }
}

/**
 * Unrecognised names fall back to black. The checkbox text is recoloured too so it stays readable
 * on the same background.
 */
private void textColorDropBoxActionPerformed(ActionEvent evt) {
    Color color = stringToColor(String.valueOf(textColorDropBox.getSelectedItem()), Color.BLACK);
    timeLabel.setForeground(color);
    milliCheckBox.setForeground(color);
}

/**
 * Unrecognised names fall back to white. The panel's colour is what fills the window behind the
 * label and controls.
 */
private void bgColorDropBoxActionPerformed(ActionEvent evt) {
    Color color = stringToColor(String.valueOf(bgColorDropBox.getSelectedItem()), Color.WHITE);
    timeLabel.setBackground(color);
    clockBgPanel.setBackground(color);
    milliCheckBox.setBackground(color);
}

/**
 * The checkbox state takes effect at the next UpdateTime call.
 */
private void milliCheckBoxActionPerformed(ActionEvent evt) {
    // nothing to do here
}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox bgColorDropBox;
    private JPanel clockBgPanel;
    private JSpinner fontSizeSpinner;
    /**
     * Read by UpdateTime to decide whether the fraction after the dot is shown.
     */
    private JCheckBox milliCheckBox;
    private JComboBox textColorDropBox;
    /**
     * The single label that UpdateTime writes to and whose font and colours the controls change.
     */
    private JLabel timeLabel;
    // End of variables declaration//GEN-END:variables
}
