/*
 * Generic one-method contract that turns a value of type F into a value of type T.
 */
package com.lannovel.android.network.converter;

public interface Converter<F, T> {

    T convert(F from);
}
