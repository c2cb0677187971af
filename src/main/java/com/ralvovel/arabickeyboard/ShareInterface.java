/*
 * Callback through which MyDialog hands a message and destination code to its host.
 */
package com.ralvovel.arabickeyboard;

public interface ShareInterface
{
void shareWith(int which,String message);
}
