/*
 * Checked exception whose message always says administrator privileges are required.
 */
package com.dalretec;

class AccessDeniedError extends Exception {

  public String getMessage() {
    return new String("You must have administrator priviledges.");
  }
} //END: class AccessDeniedError
