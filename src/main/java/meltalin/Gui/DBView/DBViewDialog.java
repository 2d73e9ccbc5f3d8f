/*
 * A Swing editor over Derby tables. A combo box picks a table, whose rows are loaded whole and
 * shown through an AbstractTableModel. Cell edits, new rows, deletions and file uploads each go
 * straight to the database as parameterized statements keyed on the row's first-column value.
 * Afterwards, the cached rows are patched or the table is reloaded. The fields table and rows are
 * shared state that loadTable replaces, and the column helpers assume a table is selected. Typed
 * text is converted by convert, and bad input ends in an error box rather than an exception.
 */
package meltalin.Gui.DBView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import meltalin.Derby.DerbyFactory;
import meltalin.Derby.Creator.DerbyColumn;
import meltalin.Derby.Creator.DerbyTable;
import meltalin.Gui.Common.MyMessageBox;
import meltalin.Motor.MotorDB;

/**
 * Editor for database tables. The first column of each table is its generated ID: it is shown but
 * not edited, and every change is written at once to the row of that ID.
 */
public class DBViewDialog extends JDialog {
  private static final long serialVersionUID = -6160405218823125035L;
  public ResourceBundle res = ResourceBundle.getBundle("res.Res");

  DerbyFactory factory = MotorDB.getFactory();
  ArrayList<DerbyTable> tables = new ArrayList<DerbyTable>();
  DerbyTable table = null;
  /**
   * One Object[] per row in select * column order; element 0 is the ID bound in every where
   * clause.
   */
  ArrayList<Object[]> rows = new ArrayList<Object[]>();

  JPanel jPOben = new JPanel();
  JLabel jLTabelle = new JLabel();
  JComboBox<String> jCBTabelle = new JComboBox<String>();
  JButton jBNeu = new JButton();
  JButton jBLoeschen = new JButton();
  JButton jBDatei = new JButton();
  JTable jTable = new JTable();

  AbstractTableModel model = new AbstractTableModel() {
    private static final long serialVersionUID = 1L;

    public int getRowCount() {
      return rows.size();
    }

    public int getColumnCount() {
      // Zero columns while no table is selected, so the JTable never asks column() for a name
      // while table is null.
      return table == null ? 0 : table.columns().size();
    }

    public String getColumnName(int column) {
      return column(column).getName();
    }

    public Object getValueAt(int row, int column) {
      Object value = rows.get(row)[column];
      if (value instanceof byte[]) {
        // A BLOB shows only its size, e.g. a 2048-byte picture reads BLOB (2048 Bytes); the bytes
        // stay in rows.
        return "BLOB (" + ((byte[]) value).length + " Bytes)";
      }
      return value;
    }

    public boolean isCellEditable(int row, int column) {
      // The ID is never edited, and BLOB columns change only through the file button.
      return column > 0 && !isBlob(column(column));
    }

    public void setValueAt(Object value, int row, int column) {
      // The editor hands back text; saveValue converts and writes it, and leaves the cached value
      // as it was on failure.
      saveValue(value.toString(), row, column);
    }
  };

  /** All tables of the database. */
  public DBViewDialog(Frame frame, String title, boolean modal) {
    this(frame, title, modal, null);
  }

  /** Only the named tables, in this order. */
  public DBViewDialog(Frame frame, String title, boolean modal, String[] tableNames) {
    super(frame, title, modal);
    // Tables follow the order of tableNames; a name with no existing table is skipped.
    ArrayList<DerbyTable> all = factory.existingTables();
    if (tableNames == null) {
      tables = all;
    } else {
      for (String name : tableNames) {
        for (DerbyTable t : all) {
          if (t.getName().equalsIgnoreCase(name)) {
            tables.add(t);
          }
        }
      }
    }
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    jPOben.setLayout(new FlowLayout(FlowLayout.LEFT));
    jLTabelle.setText(res.getString("tabelle"));
    for (DerbyTable t : tables) {
      jCBTabelle.addItem(t.getName());
    }
    // Items are added before this listener, so filling the combo fires no loadTable. The first
    // item, which addItem selects on an empty combo, is loaded once by the call at the end of
    // jbInit.
    jCBTabelle.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        loadTable();
      }
    });
    jBNeu.setText(res.getString("neu"));
    jBNeu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBNeu_actionPerformed();
      }
    });
    jBLoeschen.setText(res.getString("loeschen"));
    jBLoeschen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBLoeschen_actionPerformed();
      }
    });
    jBDatei.setText(res.getString("dateiladen"));
    jBDatei.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBDatei_actionPerformed();
      }
    });
    jPOben.add(jLTabelle);
    jPOben.add(jCBTabelle);
    jPOben.add(jBNeu);
    jPOben.add(jBLoeschen);
    jPOben.add(jBDatei);
    jTable.setModel(model);
    this.getContentPane().add(jPOben, BorderLayout.NORTH);
    this.getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);
    loadTable();
  }

  /**
   * Index i of table.columns() must be element i of each row, since getValueAt and saveValue use
   * one index for both.
   */
  DerbyColumn column(int column) {
    return table.columns().get(column);
  }

  static boolean isBlob(DerbyColumn c) {
    return c.getType().equalsIgnoreCase("BLOB");
  }

  /** The index of the table's BLOB column, -1 when it has none. */
  int blobColumn() {
    for (int i = 0; i < model.getColumnCount(); i++) {
      if (isBlob(column(i))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * For a first column named ID this gives " where ID = ?"; callers bind the row's element 0 to
   * the mark.
   */
  String idWhere() {
    return " where " + column(0).getName() + " = ?";
  }

  void loadTable() {
    int i = jCBTabelle.getSelectedIndex();
    // A fresh list replaces the old one even when select returns null, so the grid shows empty
    // rather than another table's rows.
    table = i < 0 ? null : tables.get(i);
    rows = new ArrayList<Object[]>();
    if (table != null) {
      ArrayList<Object[]> list = factory.select("select * from " + table.getName() + " order by 1");
      if (list != null) {
        rows = list;
      }
    }
    // Structure, not just data, changed, because column count and names differ per table.
    model.fireTableStructureChanged();
    jBNeu.setEnabled(table != null);
    jBLoeschen.setEnabled(table != null);
    jBDatei.setEnabled(table != null && blobColumn() >= 0);
  }

  /**
   * The value as the column's type; an empty text is null except in a VARCHAR column. Throws
   * IllegalArgumentException when the text does not fit the type.
   */
  static Object convert(String text, DerbyColumn c) {
    String type = c.getType().toUpperCase();
    // VARCHAR text is kept exactly as typed, spaces and empty text included; other types are
    // trimmed first, so " 42 " gives 42 in an INT column.
    if (type.startsWith("VARCHAR")) {
      return text;
    }
    text = text.trim();
    if (text.length() == 0) {
      return null;
    }
    // startsWith takes both INT and INTEGER. NumberFormatException and Timestamp's own exception
    // are both IllegalArgumentException, which reaches the callers.
    if (type.startsWith("INT")) {
      return Integer.valueOf(text);
    }
    if (type.equals("BIGINT")) {
      return Long.valueOf(text);
    }
    if (type.equals("DOUBLE")) {
      return Double.valueOf(text);
    }
    if (type.equals("TIMESTAMP")) {
      return Timestamp.valueOf(text);
    }
    // Any other type, e.g. SMALLINT, is passed on as trimmed text.
    return text;
  }

  void saveValue(String text, int row, int column) {
    Object value;
    try {
      value = convert(text, column(column));
    } catch (IllegalArgumentException e) {
      MyMessageBox.ShowErrorMessage(this, res.getString("wertfalsch") + " " + column(column).getName() + ": " + text, res.getString("fehler"));
      return;
    }
    String sql = "update " + table.getName() + " set " + column(column).getName() + " = ?" + idWhere();
    // A result below zero counts as failure; the cached row then keeps its old value.
    if (factory.executeUpdate(sql, value, rows.get(row)[0]) < 0) {
      MyMessageBox.ShowErrorMessage(this, res.getString("speicherfehler"), res.getString("fehler"));
      return;
    }
    // The cache changes only after the write succeeds, so the grid matches what was stored.
    rows.get(row)[column] = value;
  }

  /**
   * Asks for the new row's columns (not the ID, not a BLOB) and inserts it.
   */
  void jBNeu_actionPerformed() {
    JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
    ArrayList<DerbyColumn> columns = new ArrayList<DerbyColumn>();
    ArrayList<JTextField> fields = new ArrayList<JTextField>();
    // Starts at 1 to leave out the ID; BLOB columns are left out too and are filled later with the
    // file button.
    for (int i = 1; i < model.getColumnCount(); i++) {
      if (!isBlob(column(i))) {
        JLabel label = new JLabel(column(i).getName());
        JTextField field = new JTextField(20);
        label.setLabelFor(field);
        form.add(label);
        form.add(field);
        columns.add(column(i));
        fields.add(field);
      }
    }
    // Cancel or closing the box inserts nothing.
    if (JOptionPane.showConfirmDialog(this, form, res.getString("neuezeile"), JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
      return;
    }
    String names = "";
    String marks = "";
    Object[] values = new Object[columns.size()];
    for (int i = 0; i < columns.size(); i++) {
      try {
        // The first field that does not convert stops the insert before any SQL runs.
        values[i] = convert(fields.get(i).getText(), columns.get(i));
      } catch (IllegalArgumentException e) {
        MyMessageBox.ShowErrorMessage(this, res.getString("wertfalsch") + " " + columns.get(i).getName() + ": " + fields.get(i).getText(), res.getString("fehler"));
        return;
      }
      // names and marks grow in step, e.g. columns NAME and AGE give (NAME, AGE) values (?, ?).
      names += (i > 0 ? ", " : "") + columns.get(i).getName();
      marks += (i > 0 ? ", " : "") + "?";
    }
    String sql = "insert into " + table.getName() + " (" + names + ") values (" + marks + ")";
    if (factory.executeUpdate(sql, values) < 0) {
      MyMessageBox.ShowErrorMessage(this, res.getString("speicherfehler"), res.getString("fehler"));
    }
    // Reloaded even after a failed insert, so the grid shows what the table now holds, the new
    // row's ID included.
    loadTable();
  }

  void jBLoeschen_actionPerformed() {
    // The view row equals the rows index because the JTable has no sorter or filter.
    int row = jTable.getSelectedRow();
    if (row < 0) {
      return;
    }
    if (factory.executeUpdate("delete from " + table.getName() + idWhere(), rows.get(row)[0]) < 0) {
      MyMessageBox.ShowErrorMessage(this, res.getString("speicherfehler"), res.getString("fehler"));
    }
    loadTable();
  }

  /**
   * Loads a file into the BLOB column of the selected row (the Logo or Foto pictures).
   */
  void jBDatei_actionPerformed() {
    int row = jTable.getSelectedRow();
    // The button is enabled only when blobColumn is not -1, so column is a valid index here.
    int column = blobColumn();
    if (row < 0) {
      return;
    }
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    try {
      // The whole file is read into memory and bound as bytes.
      byte[] data = Files.readAllBytes(chooser.getSelectedFile().toPath());
      String sql = "update " + table.getName() + " set " + column(column).getName() + " = ?" + idWhere();
      if (factory.executeUpdate(sql, data, rows.get(row)[0]) < 0) {
        MyMessageBox.ShowErrorMessage(this, res.getString("speicherfehler"), res.getString("fehler"));
        return;
      }
      // This change bypasses setValueAt, so the row is refreshed here to show the new size.
      rows.get(row)[column] = data;
      model.fireTableRowsUpdated(row, row);
    } catch (Exception e) {
      // Read errors and database exceptions alike end in an error box with the exception's
      // message.
      MyMessageBox.ShowErrorMessage(this, e.getMessage(), res.getString("fehler"));
    }
  }
}
