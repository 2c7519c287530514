package code;

import activation.AllData;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mbox.validation.MboxProcessingDB;

/**
 * The program's main window. Its static members are read and written by MboxProcessingDB.
 */
public class MainFrame extends JFrame {
    /** "MBOX", "OLM" or "PST or OST"; MboxProcessingDB reads it at each call. */
    public static String sourceType = "MBOX";
    public static JComboBox<String> comboBox_1 = new JComboBox<>();
    public static JTextField tf_Destination_Location = new JTextField(30);
    public static JTextField textField_customfolder = new JTextField(30);
    public static List<String> previousDestinations = new ArrayList<>();
    /** "name | base path" shown in comboBox_1, mapped to that base path. */
    public static LinkedHashMap<String, String> previousDestinationMap = new LinkedHashMap<>();

    public MainFrame() {
        super(AllData.messageboxtitle);
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Previous destination"));
        panel.add(comboBox_1);
        panel.add(new JLabel("Destination location"));
        panel.add(tf_Destination_Location);
        panel.add(new JLabel("Folder name"));
        panel.add(textField_customfolder);
        add(panel);
        pack();
        setLocationRelativeTo(null);

        // Entries not yet in the map (the combo fires while it is being filled) change nothing.
        comboBox_1.addActionListener(e -> {
            Object selected = comboBox_1.getSelectedItem();
            String basePath = previousDestinationMap.get(selected);
            if (basePath != null) {
                tf_Destination_Location.setText(basePath);
                textField_customfolder.setText(selected.toString().split("\\|")[0].trim());
            }
        });
    }

    /** Arguments, each optional: source type, source file path, destination type. */
    public static void main(String[] args) {
        if (args.length > 0) {
            sourceType = args[0];
        }
        if (args.length > 2) {
            previousDestinations = MboxProcessingDB.findAllPreviousDestinations(args[1], args[2]);
        }
        new MboxProcessingDB().loadPreviousDestinationsIntoCombo();
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }
}
