/*
 * Defines a one-method interface whose implementers report a Long identifier.
 */
package org.torteria.workflow.dag

interface Node {
    fun getId(): Long
}
