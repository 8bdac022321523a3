/*
 * A small window that sets the stopwatch it is given to a typed hours:minutes:seconds time, or
 * zeroes it. Each action button first checks that the stopwatch is not paused. It then calls
 * setWatchTime or zeroizeWatch on the shared StopWatchThread and hides the window. Problems are
 * reported in messageLabel and leave the window open. The frame is only hidden, never disposed, so
 * the same instance can be shown again, and every successful action or Cancel clears the message
 * first.
 */
package torlalor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Sets the race clock's running stopwatch to a typed time, or back to zero.
 */
public class manualClockResetGUI extends javax.swing.JFrame {

    /**
     * Shared with the race clock; this window only calls isPaused, setWatchTime and zeroizeWatch
     * on it.
     */
    StopWatchThread _stopWatch;
    /**
     * Assigned in initComponents, which the constructor runs before any button can be pressed, so
     * every handler can read messages from it.
     */
    org.jdesktop.application.ResourceMap resourceMap;

    /** Hours, minutes and seconds, e.g. "1:05:30". */
    private static final Pattern HMS = Pattern.compile("(\\d{1,2}):([0-5]?\\d):([0-5]?\\d)");

    public manualClockResetGUI(StopWatchThread stopWatch) {
        _stopWatch = stopWatch;
        initComponents();
        // A null component centres the window on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * The stopwatch can only be set while it runs (setWatchTime reads its start instant, and
     * zeroizeWatch would start a stopped clock behind the race clock's buttons), so a paused clock
     * is left alone.
     */
    private boolean ClockRunning() {
        // The not-running message is written here, so callers only need to stop when this returns
        // false.
        if (_stopWatch.isPaused()) {
            messageLabel.setText(resourceMap.getString("notRunning.text"));
            return false;
        }
        return true;
    }

    private void setButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The trimmed text must match the whole pattern. Minutes and seconds take one or two
        // digits up to 59, and hours up to two digits, so 7:5:9 is accepted and 1:60:00 is
        // refused.
        Matcher m = HMS.matcher(timeTextField.getText().trim());
        // A malformed time is reported before the clock state is checked, so its message takes
        // precedence over the not-running one.
        if (!m.matches()) {
            messageLabel.setText(resourceMap.getString("badTime.text"));
            return;
        }
        if (ClockRunning()) {
            // Each group holds one or two digits only, so parseInt cannot fail here; 1:05:30
            // passes 1, 5 and 30.
            _stopWatch.setWatchTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            // Clearing the message before hiding keeps an earlier error from showing the next time
            // the window opens.
            messageLabel.setText("");
            setVisible(false);
        }
    }

    private void zeroButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (ClockRunning()) {
            _stopWatch.zeroizeWatch();
            messageLabel.setText("");
            setVisible(false);
        }
    }

    /**
     * Leaves the stopwatch untouched and, like the other buttons, clears any message before
     * hiding.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        messageLabel.setText("");
        setVisible(false);
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        timeTextField = new javax.swing.JTextField();
        setButton = new javax.swing.JButton();
        zeroButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        messageLabel = new javax.swing.JLabel();

        // Supplies the window's texts and also the badTime.text and notRunning.text messages that
        // the handlers use.
        resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(manualClockResetGUI.class);
        // Closing the window only hides it, as the buttons do, so the caller can show this same
        // instance again.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        setResizable(false);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        timeTextField.setText(resourceMap.getString("timeTextField.text")); // NOI18N
        timeTextField.setName("timeTextField"); // NOI18N

        setButton.setText(resourceMap.getString("setButton.text")); // NOI18N
        setButton.setName("setButton"); // NOI18N
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });

        zeroButton.setText(resourceMap.getString("zeroButton.text")); // NOI18N
        zeroButton.setName("zeroButton"); // NOI18N
        zeroButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zeroButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // The label starts empty; its colour comes from the resource map.
        messageLabel.setForeground(resourceMap.getColor("messageLabel.foreground")); // NOI18N
        messageLabel.setName("messageLabel"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The prompt and a 100-pixel text field share the first row and the three buttons the
        // second. The message label below them has a preferred width of 260 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(timeTextField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(setButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zeroButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The message label gets a fixed 20-pixel height, so pack reserves room for it while it is
        // still empty.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(timeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(setButton)
                    .addComponent(zeroButton)
                    .addComponent(cancelButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the frame once from the preferred sizes above; it is not resizable afterwards.
        pack();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JButton setButton;
    private javax.swing.JTextField timeTextField;
    private javax.swing.JButton zeroButton;
    // End of variables declaration
}
