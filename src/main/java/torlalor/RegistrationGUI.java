/*
 * Presents a key entry dialog with five text fields. When the register button is pressed, their
 * contents are joined with dashes and checked by KeyDecoding.DecodeKey. Enter and typed keys in
 * each field run a helper (key0 to key4) that moves overflow text and focus on to the next field,
 * and key4 is what enables the register button. An accepted key is stored and the frame hidden, a
 * rejected one shows the invalid-key label, and the trial button hides the frame with no change.
 * The outcome is read through IsRegistered and GetRegistrationKey.
 */
package torlalor;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class RegistrationGUI extends javax.swing.JFrame {

    /**
     * Read through IsRegistered; after construction its only assignment is in
     * registerButtonActionPerformed, for a key that KeyDecoding.DecodeKey accepts.
     */
    boolean isRegistered = true;
    /**
     * Stays null until a key is accepted, then holds the five groups joined with dashes, exactly
     * the string passed to KeyDecoding.DecodeKey.
     */
    String registrationKey;

    public RegistrationGUI() {
        initComponents();
        // The button stays disabled until key4 decides the last group is complete, so a click
        // cannot submit a key before then.
        registerButton.setEnabled(false);
        // initComponents filled each field from the resource map, so the fields are cleared here
        // and the user starts with five empty groups.
        key0Text.setText("");
        key1Text.setText("");
        key2Text.setText("");
        key3Text.setText("");
        key4Text.setText("");
        // Typing starts in the first group; the key helpers then carry focus from field to field.
        key0Text.grabFocus();
        // Hidden until registerButtonActionPerformed gets a rejected key, and hidden again when a
        // key is accepted.
        invalidKeyLabel.setVisible(false);
        this.setAlwaysOnTop(true);
        // Runs after pack in initComponents, so the frame is centered on screen using its final
        // size.
        this.setLocationRelativeTo(null);
        this.setTitle("RegisterMadTown Timing");
        // The image is found through the system class loader, so it must be on the classpath under
        // this path.
        this.setIconImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("torlalor/resources/EventCow_small.png")));
    }

    /**
     * Reports the flag as it stands; see isRegistered for when it changes.
     */
    public boolean IsRegistered() {
        return isRegistered;
    }

    /**
     * Returns null unless a key has been accepted.
     */
    public String GetRegistrationKey() {
        return registrationKey;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        key0Text = new javax.swing.JTextField();
        key1Text = new javax.swing.JTextField();
        key3Text = new javax.swing.JTextField();
        key2Text = new javax.swing.JTextField();
        key4Text = new javax.swing.JTextField();
        registerButton = new javax.swing.JButton();
        trialButton = new javax.swing.JButton();
        invalidKeyLabel = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        setResizable(false);

        // Texts, fonts, colors and the icon below come from the resource map of TorlaLorApp's
        // application context, looked up by component name and property, e.g. key0Text.font.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(RegistrationGUI.class);
        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        key0Text.setFont(resourceMap.getFont("key0Text.font")); // NOI18N
        key0Text.setText(resourceMap.getString("key0Text.text")); // NOI18N
        // Minimum and maximum are pinned to 42 by 23 pixels, while the GroupLayout below still
        // gives each key field its own preferred width.
        key0Text.setMaximumSize(new java.awt.Dimension(42, 23));
        key0Text.setMinimumSize(new java.awt.Dimension(42, 23));
        key0Text.setName("key0Text"); // NOI18N
        // Enter in the field fires this action; it and the key listener below both call key0, so
        // the overflow handling runs either way.
        key0Text.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                key0TextActionPerformed(evt);
            }
        });
        key0Text.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                key0TextKeyTyped(evt);
            }
        });

        key1Text.setFont(resourceMap.getFont("key1Text.font")); // NOI18N
        key1Text.setText(resourceMap.getString("key1Text.text")); // NOI18N
        key1Text.setMaximumSize(new java.awt.Dimension(42, 23));
        key1Text.setMinimumSize(new java.awt.Dimension(42, 23));
        key1Text.setName("key1Text"); // NOI18N
        key1Text.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                key1TextActionPerformed(evt);
            }
        });
        key1Text.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                key1TextKeyTyped(evt);
            }
        });

        // key3Text is set up before key2Text here; the order has no effect, because placement
        // comes only from the GroupLayout below.
        key3Text.setFont(resourceMap.getFont("key3Text.font")); // NOI18N
        key3Text.setText(resourceMap.getString("key3Text.text")); // NOI18N
        key3Text.setMaximumSize(new java.awt.Dimension(42, 23));
        key3Text.setMinimumSize(new java.awt.Dimension(42, 23));
        key3Text.setName("key3Text"); // NOI18N
        key3Text.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                key3TextActionPerformed(evt);
            }
        });
        key3Text.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                key3TextKeyTyped(evt);
            }
        });

        key2Text.setFont(resourceMap.getFont("key2Text.font")); // NOI18N
        key2Text.setText(resourceMap.getString("key2Text.text")); // NOI18N
        key2Text.setMaximumSize(new java.awt.Dimension(42, 23));
        key2Text.setMinimumSize(new java.awt.Dimension(42, 23));
        key2Text.setName("key2Text"); // NOI18N
        key2Text.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                key2TextActionPerformed(evt);
            }
        });
        key2Text.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                key2TextKeyTyped(evt);
            }
        });

        key4Text.setFont(resourceMap.getFont("key4Text.font")); // NOI18N
        key4Text.setText(resourceMap.getString("key4Text.text")); // NOI18N
        key4Text.setMaximumSize(new java.awt.Dimension(42, 23));
        key4Text.setMinimumSize(new java.awt.Dimension(42, 23));
        key4Text.setName("key4Text"); // NOI18N
        key4Text.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                key4TextActionPerformed(evt);
            }
        });
        key4Text.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                key4TextKeyTyped(evt);
            }
        });

        // Its enabled state is managed outside the generated code: disabled in the constructor,
        // enabled in key4.
        registerButton.setText(resourceMap.getString("registerButton.text")); // NOI18N
        registerButton.setName("registerButton"); // NOI18N
        registerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                registerButtonActionPerformed(evt);
            }
        });

        // Only hides the frame; see trialButtonActionPerformed.
        trialButton.setText(resourceMap.getString("trialButton.text")); // NOI18N
        trialButton.setName("trialButton"); // NOI18N
        trialButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trialButtonActionPerformed(evt);
            }
        });

        // Color and text come from resources, while visibility is set by the constructor and the
        // register handler.
        invalidKeyLabel.setFont(resourceMap.getFont("invalidKeyLabel.font")); // NOI18N
        invalidKeyLabel.setForeground(resourceMap.getColor("invalidKeyLabel.foreground")); // NOI18N
        invalidKeyLabel.setText(resourceMap.getString("invalidKeyLabel.text")); // NOI18N
        invalidKeyLabel.setName("invalidKeyLabel"); // NOI18N

        jLabel2.setIcon(resourceMap.getIcon("jLabel2.icon")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        // Horizontally: the icon label, then a right-aligned row of trial and register buttons,
        // then jLabel1 and the five key fields at preferred widths 44, 46, 43, 48 and 48, then the
        // invalid-key label at the right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(trialButton)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(registerButton))
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(key0Text, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(key1Text, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(key2Text, javax.swing.GroupLayout.PREFERRED_SIZE, 43, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(key3Text, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(key4Text, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addComponent(invalidKeyLabel, javax.swing.GroupLayout.Alignment.TRAILING)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically: the icon on top, the label and key fields sharing one text baseline, the
        // invalid-key label, a fixed 21-pixel gap, then both buttons on a 34-pixel row.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(key0Text, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(key1Text, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(key2Text, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(key3Text, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(key4Text, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(invalidKeyLabel)
                .addGap(21, 21, 21)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(trialButton, javax.swing.GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE)
                    .addComponent(registerButton, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Sizes the frame to the preferred layout; setResizable(false) above keeps it at that
        // size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Joins the five fields with dashes: groups ABCD, EFGH, IJKL, MNOP and QRS give
     * ABCD-EFGH-IJKL-MNOP-QRS, and an empty field still adds its dash.
     */
    private void registerButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_registerButtonActionPerformed
        String key = key0Text.getText() + "-" + key1Text.getText() + "-" + key2Text.getText() + "-" + key3Text.getText() + "-" + key4Text.getText();

        // Acceptance rests only on KeyDecoding.DecodeKey. On success the key and flag are set
        // before the frame is hidden, so both getters already reflect them when it disappears.
        if (KeyDecoding.DecodeKey(key)) {
            registrationKey = key;
            isRegistered = true;
            invalidKeyLabel.setVisible(false);
            this.setVisible(false);
        } else {
            // The frame stays open with the fields unchanged, so the user can correct the groups
            // and press register again.
            invalidKeyLabel.setVisible(true);
        }
    }//GEN-LAST:event_registerButtonActionPerformed

    private void key0TextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_key0TextActionPerformed
        key0();
    }//GEN-LAST:event_key0TextActionPerformed

/**
 * If the field holds more than four characters, the first four are kept and everything from the
 * fifth on replaces key1Text, with focus following. ABCDEF leaves ABCD here and EF in key1Text,
 * while exactly four characters set key1Text to the empty string. With exactly three characters,
 * focus moves on and no text changes.
 */
private void key0() {
    if(key0Text.getText().length() > 3) {
        // Console output only; the fields are not affected by these prints.
        System.out.println("Hello");
        String temp = key0Text.getText().substring(4);
        System.out.println(temp);
        System.out.println(key0Text.getText().substring(0, 4));
        key0Text.setText(key0Text.getText().substring(0, 4));
        key1Text.setText(temp);
        key1Text.grabFocus();
    } else if (key0Text.getText().length() == 3) {
        key1Text.grabFocus();
    }
    
}
    
    /**
     * With more than three characters, the first three are kept, text from index 4 on replaces
     * key2Text and focus moves there, so ABCDEF keeps ABC and sends EF. Exactly three characters
     * only move focus.
     */
    private void key1() {
    if (key1Text.getText().length() > 3) {
        String temp = key1Text.getText().substring(4);
        key1Text.setText(key1Text.getText().substring(0, 3));
        key2Text.setText(temp);
        key2Text.grabFocus();
    }
    else if (key1Text.getText().length() == 3) {
        key2Text.grabFocus();
    }
    }
    
        /**
         * Same rule as key1, one field further on: text from index 4 goes to key3Text.
         */
        private void key2() {
     if (key2Text.getText().length() > 3) {
        String temp = key2Text.getText().substring(4);
        key2Text.setText(key2Text.getText().substring(0, 3));
        key3Text.setText(temp);
        key3Text.grabFocus();
    }
    else if (key2Text.getText().length() == 3) {
        key3Text.grabFocus();
    }
    }
            /**
             * Same rule again, feeding key4Text, the last group.
             */
            private void key3() {
     if (key3Text.getText().length() > 3) {
        String temp = key3Text.getText().substring(4);
        key3Text.setText(key3Text.getText().substring(0, 3));
        key4Text.setText(temp);
        key4Text.grabFocus();
    }
    else if (key3Text.getText().length() == 3) {
        key4Text.grabFocus();
    }
    }
            
                /**
                 * Last group: there is no next field, so text beyond three characters is cut off.
                 * With more than three characters the register button is enabled only if the first
                 * four fields each hold exactly four characters; with exactly three it is enabled
                 * without checking the others.
                 */
                private void key4() {
     if (key4Text.getText().length() > 3) {
        key4Text.setText(key4Text.getText().substring(0, 3));
        if( key0Text.getText().length() == 4 && key1Text.getText().length() == 4 &&
                key2Text.getText().length() == 4 && key3Text.getText().length() == 4){
            registerButton.setEnabled(true);
        }
    }
    else if (key4Text.getText().length() == 3) {
        registerButton.setEnabled(true);
    }
    }
                    
    /**
     * Enter in each field runs the same helper as typing, so pasted text followed by Enter is
     * split too.
     */
    private void key1TextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_key1TextActionPerformed
        key1();
    }//GEN-LAST:event_key1TextActionPerformed

    private void key2TextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_key2TextActionPerformed
        key2();
    }//GEN-LAST:event_key2TextActionPerformed

    private void key3TextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_key3TextActionPerformed
        key3();
    }//GEN-LAST:event_key3TextActionPerformed

    private void key4TextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_key4TextActionPerformed
        key4();
    }//GEN-LAST:event_key4TextActionPerformed

    /**
     * Hides the frame without touching isRegistered or registrationKey, so the getters keep
     * returning what they held before.
     */
    private void trialButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_trialButtonActionPerformed
        this.setVisible(false);
    }//GEN-LAST:event_trialButtonActionPerformed

    /**
     * Each typed key re-runs the field's helper, which decides from the current text length
     * whether to move text or focus on.
     */
    private void key0TextKeyTyped(KeyEvent evt) {//GEN-FIRST:event_key0TextKeyTyped
        key0();
    }//GEN-LAST:event_key0TextKeyTyped

    private void key1TextKeyTyped(KeyEvent evt) {//GEN-FIRST:event_key1TextKeyTyped
        key1();
    }//GEN-LAST:event_key1TextKeyTyped

    private void key2TextKeyTyped(KeyEvent evt) {//GEN-FIRST:event_key2TextKeyTyped
        key2();
    }//GEN-LAST:event_key2TextKeyTyped

    private void key3TextKeyTyped(KeyEvent evt) {//GEN-FIRST:event_key3TextKeyTyped
        key3();
    }//GEN-LAST:event_key3TextKeyTyped

    private void key4TextKeyTyped(KeyEvent evt) {//GEN-FIRST:event_key4TextKeyTyped
        key4();
    }//GEN-LAST:event_key4TextKeyTyped

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel invalidKeyLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * The five key groups in order; registerButtonActionPerformed reads them from left to right.
     */
    private javax.swing.JTextField key0Text;
    private javax.swing.JTextField key1Text;
    private javax.swing.JTextField key2Text;
    private javax.swing.JTextField key3Text;
    private javax.swing.JTextField key4Text;
    private javax.swing.JButton registerButton;
    private javax.swing.JButton trialButton;
    // End of variables declaration//GEN-END:variables
}
