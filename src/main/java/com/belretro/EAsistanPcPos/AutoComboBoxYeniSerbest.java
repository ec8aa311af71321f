/*
 * On each key release the editor's text filters the key word array into a new model that replaces
 * the current one, and the text is put back into the editor. setKeyWord must be called first,
 * since the word array starts empty.
 */
package com.belretro.EAsistanPcPos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Editable combo box: while the user types, the list offers only the key words that contain the
 * typed text, ignoring case in Turkish; any typed text may stay as the choice.
 */
public class AutoComboBoxYeniSerbest extends JComboBox<String> {
    private static final Locale TURKCE = Locale.forLanguageTag("tr");
    private String[] kelimeler = new String[0];

    public AutoComboBoxYeniSerbest() {
        setEditable(true);
        JTextField yaziAlani = (JTextField) getEditor().getEditorComponent();
        yaziAlani.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                int tus = e.getKeyCode();
                // Arrow keys and Enter are skipped, so moving through the open list or confirming
                // an item does not rebuild the model.
                if (tus == KeyEvent.VK_UP || tus == KeyEvent.VK_DOWN || tus == KeyEvent.VK_ENTER) return;
                String yazilan = yaziAlani.getText();
                DefaultComboBoxModel<String> uygunlar = new DefaultComboBoxModel<>();
                for (String kelime : kelimeler) {
                    // Empty text matches every word, because contains("") is true, so clearing the
                    // editor lists all key words again.
                    if (kelime.toLowerCase(TURKCE).contains(yazilan.toLowerCase(TURKCE))) uygunlar.addElement(kelime);
                }
                uygunlar.setSelectedItem(yazilan);
                setModel(uygunlar);
                // The typed text is written back after the model swap, so it stays in the editor
                // even when no word matches and the list is empty.
                yaziAlani.setText(yazilan);
                if (uygunlar.getSize() > 0 && isShowing()) showPopup();
            }
        });
    }

    public void setKeyWord(String[] kelimeler) {
        this.kelimeler = kelimeler;
        setModel(new DefaultComboBoxModel<>(kelimeler));
    }
}
