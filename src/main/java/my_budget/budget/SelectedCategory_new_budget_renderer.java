/*
 * Renders each selected category of a new budget as one list row: a single 16-point label, placed
 * west in a border layout, showing category and subcategory joined by an arrow, with the same
 * panel returned for every row.
 */
package my_budget.budget;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * This class is part of the application "My Budget".
 * Custom renderer to show the selected categories
 */

public class SelectedCategory_new_budget_renderer extends JPanel implements ListCellRenderer<EntryItem_selected_categories_new_budget> {

    private final JLabel lblCategory = new JLabel();
    private final JPanel panelText;

    public SelectedCategory_new_budget_renderer() {
        setLayout(new BorderLayout());
        panelText = new JPanel(new GridLayout(0, 1));
        lblCategory.setFont(new Font("SansSerif", Font.PLAIN, 16));
        panelText.add(lblCategory);
        add(panelText, BorderLayout.WEST);
    }

    /**
     * Returns a 30x30 ARGB copy of the image with its visible pixels painted in the given colour;
     * SrcAtop keeps the image's alpha, so transparent areas stay clear, and anything beyond 30x30
     * is cut off.
     */
    public static BufferedImage tintColor(BufferedImage image, int color) {
        int width = 30;
        int height = 30;
        BufferedImage dyed = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dyed.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.setComposite(AlphaComposite.SrcAtop);
        // The int becomes decimal text that Color.decode reads back, so 16711680 gives 0xFF0000,
        // pure red.
        g.setColor(Color.decode(String.valueOf(color)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return dyed;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends EntryItem_selected_categories_new_budget> list, EntryItem_selected_categories_new_budget items,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        // One label serves all rows, so its text is overwritten on each call.
        lblCategory.setText(items.category + " ► " + items.subCategory);
        return this;
    }
}
