/*
 * Empty marker interface implemented by BaseMessage; it declares no methods.
 */
package com.lorsalia.common;

public interface IBasicMessage {

}
