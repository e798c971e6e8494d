package org.torteria.dagobah

/**
 * A DAG holds at most one node per nodeId.
 */
interface Node {
    /**
     * Unique ID.
     */
    val nodeId: Long
}
