/*
 * Concrete Task with every property set through the constructor; omitted ones default to Pending,
 * unforced, effect-free, with empty input and output maps.
 */
package org.torteria.dagobah

open class TaskImpl(
    override val nodeId: Long,
    override val name: String,
    override val hasEffects: Boolean = false,
    override var force: Boolean = false,
    override var status: TaskStatus = TaskStatus.Pending,
    override val inputs: Map<String, Any> = mutableMapOf(),
    override val outputs: Map<String, Any> = mutableMapOf()
) : Task
