/*
 * Draws each Cat_choose entry in a JList as its category text in a 16-point plain SansSerif label,
 * inside a padded panel at the left of the cell. One panel instance serves every row, so each call
 * resets the label text and all three backgrounds to keep a previous row's colour from carrying
 * over.
 */
package my_budget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class Cat_choose_renderer extends JPanel implements ListCellRenderer<Cat_choose> {

   private final ResourceBundle words = ResourceBundle.getBundle("words");
   private final JLabel lbCategoria = new JLabel();
   private final JPanel panelCat;
   
   /**
    * Layout is built once; per row only text and colours change.
    */
   public Cat_choose_renderer() {

   setLayout(new BorderLayout(10, 10));
   
   panelCat = new JPanel(new GridLayout(0, 1));
   lbCategoria.setFont(new Font("SansSerif", Font.PLAIN, 16));
   panelCat.add(lbCategoria);
   panelCat.setBorder(new EmptyBorder(5, 5, 5, 5));


   add(panelCat, BorderLayout.WEST);
}
 @Override
    public Component getListCellRendererComponent(JList<? extends Cat_choose> list, Cat_choose cat,
            int index, boolean isSelected, boolean cellHasFocus) {
        lbCategoria.setText(cat.getCategory());       
        lbCategoria.setVerticalAlignment(SwingConstants.CENTER);
        // Selected rows get a fixed light gray rather than the list's selection colour; other rows
        // take the list background.
        if (isSelected) {
            lbCategoria.setBackground(Color.LIGHT_GRAY);
            this.setBackground(Color.LIGHT_GRAY);
            panelCat.setBackground(Color.LIGHT_GRAY);
        } else {
            lbCategoria.setBackground(list.getBackground());
            this.setBackground(list.getBackground());
            panelCat.setBackground(list.getBackground());
        }
        
        return this;
    }      
}
