/*
 * Runnable demo that prints the sort order and downstream walk of a four-task diamond. It then
 * builds a small workflow of Task objects and prints the results of pruning, force propagation and
 * run selection.
 */
package org.torteria.example

import org.torteria.dagobah.DAG
import org.torteria.dagobah.TaskImpl
import org.torteria.workflow.DataItem
import org.torteria.workflow.Task
import org.torteria.workflow.getTasksToRun
import org.torteria.workflow.propagateForce
import org.torteria.workflow.pruned

fun main() {
    val fetch = TaskImpl(1, "fetch")
    val parse = TaskImpl(2, "parse")
    val index = TaskImpl(3, "index")
    val report = TaskImpl(4, "report", hasEffects = true)
    val dag = DAG<TaskImpl>().addEdges(fetch, listOf(parse, index)).addEdges(listOf(parse, index), report)
    println("sorted: ${dag.sorted().map { it.name }}")
    println("getAllDownstream(parse): ${dag.getAllDownstream(parse).map { it.name }}")

    val download = Task(1, "download", output = DataItem(1, "raw"))
    val clean = Task(2, "clean", force = true, output = DataItem(2, "clean"))
    val load = Task(3, "load", hasEffects = true, output = DataItem(3, "table"))
    // scratch has no effects and no output, so pruning drops it.
    val scratch = Task(4, "scratch")
    val workflow = DAG<Task>().addEdge(download, clean).addEdge(clean, load).addEdge(download, scratch)
    println("pruned: ${workflow.pruned().sorted().map { it.name }}")
    // propagateForce sets the force flag on the shared Task objects, so getTasksToRun on the next
    // line sees those flags.
    println("propagateForce: forced ${workflow.propagateForce().sorted().filter { it.force }.map { it.name }}")
    println("getTasksToRun: ${workflow.getTasksToRun().map { it.name }}")
}
