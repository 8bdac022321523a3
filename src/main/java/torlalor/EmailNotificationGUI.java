/*
 * Collects a subject and text for a message to all runners and tells whether the user chose to
 * send it. The caller calls Initialize, shows the frame, waits for it to hide, and then reads
 * SendMessage, GetSubject and GetMessage. The sendMessage flag is the only state shared between
 * the buttons and the caller. The text fields are never cleared, so a draft survives a Cancel and
 * is offered again next time.
 */
package torlalor;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Subject and text of an e-mail to every runner. Send hides the window with SendMessage() true, and
 * the view then mails it (TorlaLorView.sendMail); Cancel or the close box hide it with false.
 */
public class EmailNotificationGUI extends javax.swing.JFrame {

    /**
     * Set by Send and cleared by Cancel and by Initialize. The close box leaves it as it is, which
     * is why Initialize must reset it before each show.
     */
    boolean sendMessage = false;

    /** Creates new form EmailNotificationGUI */
    public EmailNotificationGUI() {
        // The window icon, loaded from the program's resources by path.
        setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("torlalor/resources/plus.png")));
        initComponents();
        // Centres the window on screen, which works because initComponents has already packed it
        // to its size.
        setLocationRelativeTo(null);
    }

    /** True only when the window was closed with Send. */
    public boolean SendMessage() {
        return sendMessage;
    }

    /** Called each time the window is shown. The texts stay as last typed. */
    public void Initialize() {
        // Without this reset, a Send from the last use would still read true, and closing with the
        // close box would then count as Send.
        sendMessage = false;
    }

    public String GetSubject() {
        // The subject exactly as typed, not trimmed; empty if nothing was typed.
        return subjectTextField.getText();
    }

    public String GetMessage() {
        // The whole text as typed, line breaks included; wrapping in the area adds no line breaks.
        return messageTextArea.getText();
    }

    private void initComponents() {
        subjectLabel = new javax.swing.JLabel();
        subjectTextField = new javax.swing.JTextField();
        messageLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        messageTextArea = new javax.swing.JTextArea();
        sendButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(EmailNotificationGUI.class);
        setTitle(resourceMap.getString("Form.title"));
        setName("Form");

        subjectLabel.setText(resourceMap.getString("subjectLabel.text"));
        subjectLabel.setName("subjectLabel");

        subjectTextField.setName("subjectTextField");

        messageLabel.setText(resourceMap.getString("messageLabel.text"));
        messageLabel.setName("messageLabel");

        jScrollPane1.setName("jScrollPane1");

        messageTextArea.setColumns(20);
        // Lines wrap at word ends, so long paragraphs grow downward instead of scrolling sideways.
        messageTextArea.setLineWrap(true);
        // Twenty columns and ten rows set only the starting preferred size; the layout below lets
        // the area grow.
        messageTextArea.setRows(10);
        messageTextArea.setWrapStyleWord(true);
        messageTextArea.setName("messageTextArea");
        // The area scrolls inside jScrollPane1 once the text is taller than it.
        jScrollPane1.setViewportView(messageTextArea);

        sendButton.setText(resourceMap.getString("sendButton.text"));
        sendButton.setName("sendButton");
        sendButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text"));
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The subject field and the text area stretch with the window up to Short.MAX_VALUE wide.
        // Labels and buttons keep their size, and the buttons stay at the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(subjectLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(subjectTextField, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                    .addComponent(messageLabel)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(sendButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        // Only the text area grows in height; 220 is its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(subjectLabel)
                    .addComponent(subjectTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(messageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sendButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
        // Sizes the frame to the preferred sizes set above.
        pack();
    }

    private void sendButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The flag is set before hiding, so whatever reacts to the hide already sees true.
        sendMessage = true;
        this.setVisible(false);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Cleared explicitly, so a Cancel always reports no send even if the flag were set.
        sendMessage = false;
        this.setVisible(false);
    }

    // Variables declaration
    private javax.swing.JButton cancelButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JTextArea messageTextArea;
    private javax.swing.JButton sendButton;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JTextField subjectTextField;
    // End of variables declaration
}
