package com.lorsalia.model;

/**
 * A reply that carries nothing beyond BaseBean's code and message.
 */
public class UsualRespInfo extends BaseBean {
}
