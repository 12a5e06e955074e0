/*
 * Adds nothing to BaseBean, so only the type itself marks a relogin message.
 */
package com.lorsalia.model;

public class ReloginMessage extends BaseBean{
}
