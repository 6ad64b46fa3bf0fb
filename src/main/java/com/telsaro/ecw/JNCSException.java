/*
 * Checked exception with an optional message and no extra state.
 */
package com.telsaro.ecw;

public class JNCSException
  extends Exception
{
  public JNCSException()
  {
    super();
  }
  
  public JNCSException(String message)
  {
    super(message);
  }
}
