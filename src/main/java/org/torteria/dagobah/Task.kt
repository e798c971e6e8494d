package org.torteria.dagobah

/**
 * Tasks are Nodes, so they can be placed in a DAG. Inputs and outputs are keyed by name.
 */
interface Task : Node {

    val name: String

    /**
     * Whether this task has any effect, such as changes to a file system or database.
     */
    val hasEffects: Boolean

    /**
     * Flag indicating whether this task should be executed even if it is not out-of-date, or does not depend on something that is out-of-date.
     */
    var force: Boolean

    /**
     * Mutable so that a task can move from Pending through Running to a final status.
     */
    var status: TaskStatus

    /**
     * References to previous outputs or other input data.
     */
    val inputs: Map<String, Any>

    /**
     * Outputs that can be referenced as input in downstream tasks.
     */
    val outputs: Map<String, Any>
}
