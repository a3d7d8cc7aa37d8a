/*
 * Draws each Cat entry in a JList as a row with the category name on the left and its number on
 * the right, each label in its own padded panel. One panel instance serves every row, so each call
 * sets both texts and the backgrounds of the outer panel, both inner panels and both labels from
 * the list's selection or normal background.
 */
package my_budget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class Cat_renderer extends JPanel implements ListCellRenderer<Cat> {
    
    private JLabel lbNumber = new JLabel();
    private JLabel lbCategoria = new JLabel();
    private JPanel panelCat;
    private JPanel panelNumber;
    
    
    /**
     * Built once; BorderLayout keeps the name at the west edge and the number at the east edge
     * whatever the cell width.
     */
    public Cat_renderer() {
        
        setLayout(new BorderLayout(10, 10));
        
        panelCat = new JPanel(new GridLayout(0, 1));
        
        lbCategoria.setFont(new Font("SansSerif", Font.PLAIN, 16));
        panelCat.add(lbCategoria);
        panelCat.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        
        panelNumber = new JPanel();
        panelNumber.setBorder(new EmptyBorder(5, 5, 5, 5));
        panelNumber.add(lbNumber);
        
        add(panelCat, BorderLayout.WEST);
        add(panelNumber, BorderLayout.EAST);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Cat> list, Cat cat,
            int index, boolean isSelected, boolean cellHasFocus) {
        lbCategoria.setText(cat.getCategory());
        // The number becomes text by string concatenation, so 12 shows as "12".
        lbNumber.setText(cat.getNumber() + "");
        
        // Unlike Cat_choose_renderer, the selection colour comes from the list itself, so it
        // follows the look and feel in use.
        if (isSelected) {
            lbCategoria.setBackground(list.getSelectionBackground());
            lbNumber.setBackground(list.getSelectionBackground());            
            this.setBackground(list.getSelectionBackground());
            panelCat.setBackground(list.getSelectionBackground());
            panelNumber.setBackground(list.getSelectionBackground());
        } else {
            lbCategoria.setBackground(list.getBackground());
            lbNumber.setBackground(list.getBackground());
            this.setBackground(list.getBackground());
            panelCat.setBackground(list.getBackground());
            panelNumber.setBackground(list.getBackground());
        }
        
        return this;
    }
}
