/*
 * Draws each row of the category picker list with one reused panel. Category rows show a bold name
 * beside their icon tinted in the category colour, and subcategory rows show only an indented
 * plain name below. Whether the item has an icon decides which kind of row is drawn.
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
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ChooseCategory_new_budget_renderer extends JPanel implements ListCellRenderer<EntryItem_chooseCategory_new_budget> {
    private final JLabel lblCategory;
    private final JLabel lblSubCategory;
    private final JPanel panelText;
    private final JPanel panelText1;
    
    public ChooseCategory_new_budget_renderer() {
        lblCategory = new JLabel();
        lblSubCategory = new JLabel();
        
        setLayout(new BorderLayout());
        
        panelText = new JPanel(new GridLayout(0, 1));
        panelText1 = new JPanel(new GridLayout(0, 1));
        
        lblCategory.setFont(new Font("SansSerif", Font.BOLD, 18));
        lblCategory.setIconTextGap(12);
        
        lblSubCategory.setFont(new Font("SansSerif", Font.PLAIN, 16));
        
        panelText.add(lblCategory);
        panelText1.add(lblSubCategory);
        
        add(panelText, BorderLayout.WEST);
        add(panelText1, BorderLayout.SOUTH);  
    }
    
    /**
     * Returns a 30x30 copy of the image recoloured in one colour. SrcAtop paints the fill only
     * where the drawn icon already has alpha, so the shape is kept and transparent areas stay
     * clear, and larger images are cropped at the top-left. The colour int becomes a decimal
     * string for Color.decode, so 16711680 gives opaque red, 0xFF0000.
     */
    public static BufferedImage tintColor(BufferedImage image, int color) {
        int w = 30;
        int h = 30;
        BufferedImage dyed;
        dyed = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dyed.createGraphics();

        g.drawImage(image, 0, 0, null);

        g.setComposite(AlphaComposite.SrcAtop);

        g.setColor(Color.decode(String.valueOf(color)));
        g.fillRect(0, 0, w, h);
        g.dispose();

        return dyed;
    }
    
    @Override
    public Component getListCellRendererComponent(JList<? extends EntryItem_chooseCategory_new_budget> list, EntryItem_chooseCategory_new_budget items, int index, boolean isSelected, boolean cellHasFocus) {
        
        // The panel is shared by all cells, so each branch clears the label that the other branch
        // fills.
        if (items.icon != null) {
            try {
                BufferedImage image = ImageIO.read(getClass().getResource("/" + items.icon + ".png"));
                lblCategory.setIcon(new ImageIcon(tintColor(image, items.color)));
                lblCategory.setText(items.category);
            } catch (IOException ex) {
                System.out.println("EntryItem_chooseCategory: " + ex.getMessage());
            }
            lblSubCategory.setText("");
        } else {
            lblSubCategory.setText("           "+items.subCategory);
            lblCategory.setText("");
            lblCategory.setIcon(null);
        }
        
        return this;
    }
}
