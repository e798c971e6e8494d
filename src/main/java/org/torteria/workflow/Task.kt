/*
 * Defines a graph node task whose force, status and output fields stay mutable, so processing can
 * change them in place.
 */
package org.torteria.workflow

import org.torteria.dagobah.Node

data class Task (
    override val nodeId: Long,
    val name: String,
    val hasEffects: Boolean = false,
    var force: Boolean = false,
    var status: TaskStatus = TaskStatus.Pending,
    var output: DataItem? = null
) : Node
