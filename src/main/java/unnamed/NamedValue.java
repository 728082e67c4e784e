package unnamed;

public interface NamedValue {
  String getName();

  String getValue();

  void setValue(String str);

  /**
   * The longest value that the field's TextBox takes; the submit button reports 0.
   */
  int getMaxLength();

}
