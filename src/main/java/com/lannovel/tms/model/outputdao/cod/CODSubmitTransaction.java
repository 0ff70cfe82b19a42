/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.lannovel.tms.model.outputdao.cod;

import java.io.Serializable;

public class CODSubmitTransaction implements Serializable
{
}
