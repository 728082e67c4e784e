package unnamed;

public interface NamedValue {
  String getName();

  String getValue();

  void setValue(String str);

  /**
   * Lets fields be sorted; the submit button reports 0.
   */
  int getOrder();

}
