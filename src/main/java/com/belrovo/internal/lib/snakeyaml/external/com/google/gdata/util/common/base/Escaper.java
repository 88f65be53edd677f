package com.belrovo.internal.lib.snakeyaml.external.com.google.gdata.util.common.base;

/**
 * An object that escapes text.
 */
public interface Escaper {

  /**
   * Returns the escaped form of the given String.
   *
   * @param string the String to escape
   * @return the escaped form of {@code string}
   */
  String escape(String string);

  /**
   * Returns an Appendable that escapes text written to it.
   *
   * @param out the Appendable to write the escaped text to
   * @return an escaping Appendable
   */
  Appendable escape(Appendable out);

}
