/*
 * Offers a single static entry point that opens a modal dialog for setting or removing the
 * password kept by WebAuth. problem decides whether a typed pair may be saved. Set Password reads
 * both fields, checks them with problem, and either warns and leaves the dialog open or stores the
 * password and closes. Remove Password asks for confirmation before clearing. The status text and
 * the enabled state of Remove are read from WebAuth.hasPassword once, when the dialog opens. show
 * returns only after the dialog is disposed, because the dialog is modal.
 */
package torlalor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import torlalor.servlets.WebAuth;

/**
 * Modal dialog where the password that locks the built-in web server's
 * registration, results entry and search pages is set or removed (see
 * WebAuth).
 *
 * The password is typed into JPasswordField boxes (characters shown as dots).
 */
public final class WebPasswordDialog {

    /** Shorter passwords are rejected by {@link #problem(char[], char[])}. */
    static final int MIN_LENGTH = 6;

    /**
     * Only the static methods are meant to be used.
     */
    private WebPasswordDialog() {
    }

    /**
     * Validates a proposed new password against its confirmation.
     *
     * @return A message for the user when the pair is not acceptable, or
     *         null when it is fine to save.
     */
    static String problem(char[] password, char[] confirmation) {
        // Length is checked first, so "abc" against "abd" reports the length rule, not the
        // mismatch. password must not be null, since its length is read directly. A null
        // confirmation only makes Arrays.equals return false.
        if (password.length < MIN_LENGTH) {
            return "Use at least " + MIN_LENGTH + " characters.";
        } else if (!Arrays.equals(password, confirmation)) {
            return "The two passwords don't match.";
        } else {
            return null;
        }
    }

    /** Show the dialog, centred on parent. */
    public static void show(Frame parent) {
        // Modal, so the setVisible call at the end blocks the caller until dispose is called.
        final JDialog dialog = new JDialog(parent, "Web Server Password", true);
        dialog.setName("webPasswordDialog");

        final JPasswordField passwordField = new JPasswordField(20);
        passwordField.setName("webPassword");
        final JPasswordField confirmField = new JPasswordField(20);
        confirmField.setName("webPasswordAgain");

        // Chosen once when the dialog opens; it is not updated if the password changes while the
        // dialog is shown.
        JLabel statusLabel = new JLabel(WebAuth.hasPassword()
                ? "<html>A password is set. Type a new one to change it "
                  + "(everyone is logged out).</html>"
                : "<html><b>No password is set, so the registration pages "
                  + "are locked.</b></html>");

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 14, 6, 14));
        // One constraints object is reused for every cell. Each field set here carries over to
        // later add calls until it is changed again.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx = 0;
        gbc.gridy = 0;
        // The introduction and status span both columns. The width is reset to 1 below for the
        // label/field pairs in rows 2 and 3.
        gbc.gridwidth = 2;
        panel.add(new JLabel("<html><div style='width:330px'>"
                + "Phones and computers on this network use this password for "
                + "the <b>Registrations</b>, <b>Enter Results</b> and "
                + "<b>Search</b> pages of the built-in web server "
                + "(http://this-computer:8080/servlets/). Results pages stay "
                + "open to everyone.</div></html>"), gbc);

        gbc.gridy = 1;
        panel.add(statusLabel, gbc);

        gbc.gridwidth = 1;
        gbc.gridy = 2;
        panel.add(new JLabel("New password:"), gbc);
        gbc.gridx = 1;
        panel.add(passwordField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        panel.add(new JLabel("Type it again:"), gbc);
        gbc.gridx = 1;
        panel.add(confirmField, gbc);

        JButton saveButton = new JButton("Set Password");
        saveButton.setName("webPasswordSave");
        final JButton removeButton = new JButton("Remove Password");
        removeButton.setName("webPasswordRemove");
        // Enabled only when a password exists at opening time.
        removeButton.setEnabled(WebAuth.hasPassword());
        removeButton.setToolTipText(
                "Locks the registration pages until a new password is set");
        JButton closeButton = new JButton("Close");

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // JPasswordField.getPassword returns a new char array on each call, which is why
                // both copies are filled with zeros at the end.
                char[] password = passwordField.getPassword();
                char[] confirmation = confirmField.getPassword();
                String problemMessage = problem(password, confirmation);
                if (problemMessage != null) {
                    JOptionPane.showMessageDialog(dialog, problemMessage,
                            "Web Server Password", JOptionPane.WARNING_MESSAGE);
                } else {
                    // The arrays are wiped only after setPassword has been called with them.
                    WebAuth.setPassword(password);
                    JOptionPane.showMessageDialog(dialog,
                            "Password set. Log in on the web pages with it.",
                            "Web Server Password", JOptionPane.INFORMATION_MESSAGE);
                    // Disposing ends the modal wait in show. The wiping below still runs, because
                    // it follows the if/else.
                    dialog.dispose();
                }
                // Runs on both the warning and the success path, so the typed characters do not
                // stay in these arrays.
                Arrays.fill(password, '\0');
                Arrays.fill(confirmation, '\0');
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int choice = JOptionPane.showConfirmDialog(dialog,
                        "Remove the password? The registration pages will be "
                        + "locked until a new one is set.",
                        "Web Server Password", JOptionPane.OK_CANCEL_OPTION);
                // Cancel or closing the confirmation box leaves the password and the dialog
                // unchanged.
                if (choice == JOptionPane.OK_OPTION) {
                    WebAuth.clearPassword();
                    dialog.dispose();
                }
            }
        });

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        // Right-aligned, in the order Remove, Set, Close.
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(removeButton);
        buttons.add(saveButton);
        buttons.add(closeButton);

        // Enter saves.
        dialog.getRootPane().setDefaultButton(saveButton);

        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // pack runs before setLocationRelativeTo so the centring uses the dialog's final size.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Blocks here until one of the handlers disposes the dialog or the user closes it.
        dialog.setVisible(true);
    }
}
