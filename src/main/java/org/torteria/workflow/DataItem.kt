/*
 * Defines an open, subclassable record carrying a numeric id and a logicalKey.
 */
package org.torteria.workflow

open class DataItem(
    val id: Long,
    val logicalKey: String
)
