/*
 * Builds a colour lookup by name: the constructor walks two parallel arrays and stores each name
 * with its row of three numeric strings in the static colorsByName table.
 */
package html.layout;

import java.util.Hashtable;

public class ColorTable {
  /**
   * Null until the first ColorTable is constructed; each construction assigns a newly filled
   * table, so a reference taken earlier still points to the old one.
   */
  public static Hashtable colorsByName;

  private final String[] names = new String[] {
    "white",
    "black",
    "orange",
    "magenta",
    "lightgray",
    "darkgray",
    "silver",
    "gray",
    "maroon",
    "red",
    "purple",
    "fuchsia",
    "pink",
    "green",
    "lime",
    "olive",
    "yellow",
    "navy",
    "blue",
    "teal",
    "aqua",
    "ivory",
    "cyan",
    "gold",
    "darkslategray",
    "lightslategray",
    "darkblue",
    "mediumblue",
    "lightblue",
    "darkcyan",
    "darkgreen",
    "lightyellow",
    "darkorange",
    "darkred",
    "brown",
    "lightpink",
    "chocolate",
    "tan",
    "violet",
    "tomato"
  };

  /**
   * Row i belongs to names[i]; for example, index 2, "orange", maps to {"255", "200", "0"}. Both
   * arrays must keep the same length and order, because the constructor indexes this array with
   * the loop over names.
   */
  private final String[][] rgbValues = new String[][] {
    {"255", "255", "255"},
    {"0", "0", "0"},
    {"255", "200", "0"},
    {"255", "0", "255"},
    {"211", "211", "211"},
    {"64", "64", "64"},
    {"192", "192", "192"},
    {"128", "128", "128"},
    {"128", "0", "0"},
    {"255", "0", "0"},
    {"128", "0", "128"},
    {"255", "0", "255"},
    {"255", "192", "203"},
    {"0", "128", "0"},
    {"0", "255", "0"},
    {"128", "128", "0"},
    {"255", "255", "0"},
    {"0", "0", "128"},
    {"0", "0", "255"},
    {"0", "128", "128"},
    {"0", "255", "255"},
    {"255", "255", "240"},
    {"0", "255", "255"},
    {"255", "215", "0"},
    {"47", "79", "79"},
    {"119", "136", "153"},
    {"0", "0", "139"},
    {"0", "0", "205"},
    {"173", "216", "230"},
    {"0", "139", "139"},
    {"0", "100", "0"},
    {"255", "255", "224"},
    {"255", "140", "0"},
    {"139", "0", "0"},
    {"165", "42", "42"},
    {"255", "182", "193"},
    {"210", "105", "30"},
    {"210", "180", "140"},
    {"238", "130", "238"},
    {"255", "99", "71"}
  };

  public ColorTable() {
    colorsByName = new Hashtable();

    for(int i = 0; i < this.names.length; i++) {
      // The row array itself is stored, so altering an entry read from the table alters this
      // instance's row.
      colorsByName.put(this.names[i], this.rgbValues[i]);
    }

    return;
  }
}
