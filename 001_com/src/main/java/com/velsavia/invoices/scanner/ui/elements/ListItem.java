package com.velsavia.invoices.scanner.ui.elements;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

/**
 * Klasės paskirtis - Objektas, kuris saugo listo elemento vidinę reikšmę bei atvaizdavimo klasės objektą
 */
public record ListItem(Object key, JLabel label)
{
    /**
     * Metodas skirtas nustatyti etikečion tekstui.
     * <p>
     *
     * @return Etiketės tekstą
     */
    @Override
    public String toString()
    {
        return label.getText();
    }

    /**
     * Renders lists whose elements are ListItem objects, copying the stored label's icon and text
     * onto the reused default label.
     */
    public static class CellRenderer extends DefaultListCellRenderer
    {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // A value that is not a ListItem throws ClassCastException here, and a null value
            // throws NullPointerException on the next call.
            ListItem item = (ListItem) value;

            // Get the default rendering component for the cell
            JLabel label = (JLabel) super.getListCellRendererComponent(
                    list, item.label(), index, isSelected, cellHasFocus);

            label.setIcon(item.label.getIcon());
            label.setText(item.label.getText());
            // Keeps the text to the right of the icon.
            label.setHorizontalTextPosition(SwingConstants.RIGHT);

            return label;
        }
    }
}
