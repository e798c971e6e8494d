package org.torteria.workflow

import org.torteria.dagobah.DAG

/**
 * Return a [DAG] containing only NODES with [hasEffects] = true
 * and/or a downstream NODE with [hasEffects] = true
 */
fun DAG<Task>.pruned() : DAG<Task> {

    DAG.log.debug("Running pruned()")

    // Initialize the visited map with every node set to false
    val visited = nodes.associate { it to false }.toMutableMap()

    // For each node, if it hasEffects and has not yet been visited
    // start an upstream traversal
    for (node in nodes.filter { it.hasEffects }) {
        // A node missing from the map defaults to visited, so it is never traversed; nodes already
        // marked by an earlier effectful node's walk are skipped.
        if (!visited.getOrDefault(node, true)) {
            traverseUpstream(this, node, visited, 0)
        }
    }

    // Return a new DAG containing only the visited nodes
    val returnDAG = filter { visited.getOrDefault(it, false) }
    DAG.log.debug("pruned - the filtered DAG has ${returnDAG.nodes.size} nodes")

    return returnDAG
}

// Traverses upstream from [node], marking nodes along the way as visited.
private fun traverseUpstream(dag: DAG<Task>, node: Task, visited: MutableMap<Task, Boolean>, level: Int) {

    // Compute the indent to use in the debug statements
    val indent = "  ".repeat(level)

    // Set the node as visited.  If we got here it is because
    // it either has [effects] = true or it is an ancestor of such
    // a node
    visited[node] = true

    // Recursively traverse upstream
    val upstream = dag.getUpstream(node)

    DAG.log.debug("${indent}visiting $node")

    for (nextNode in upstream) {
        // Stops at marked nodes, so a shared ancestor is walked only once even in a diamond-shaped
        // graph.
        if (!visited.getOrDefault(nextNode, true)) {
            traverseUpstream(dag, nextNode, visited, level + 1)
        }
    }
}

/**
 * This method sets the force field on every downstream task when processing an upstream forced task.
 * It recursively traverses the graph starting at each root node.
 */
fun DAG<Task>.propagateForce() : DAG<Task> {

    DAG.log.debug("Running propagateForce()")

    // First find all the root nodes - these are nodes in the DAG without an upstream.
    val roots = nodes.filter { getUpstream(it).isEmpty() }

    // Then run the propagateForce() on each root node
    for (node in roots) {
        // Need to re-initialize visited for each root
        val visited = nodes.associate { it to false }.toMutableMap()
        // Visited is fresh per root so each root can push its own force. Example: roots A (forced)
        // and B both feed C; with a shared map, walking B first would mark C unforced and block
        // A's walk.
        propagateForce(this, node, visited, 0, node.force)
    }

    // This method just updated the DAG in place so return what was given
    return this
}

// See propagateForce() above
private fun propagateForce(dag: DAG<Task>, node: Task, visited: MutableMap<Task, Boolean>, level: Int, force: Boolean) {

    // Compute the indent to use in the debug statements
    val indent = "  ".repeat(level)

    // Mark the current task as visited
    visited[node] = true

    // Set the force on the task
    if (force) {
        // Force is only ever raised here, never cleared.
        node.force = true
    }

    // Now recursively traverse downstream to set the forces on all downstream tasks
    val downstream = dag.getDownstream(node)

    DAG.log.debug("${indent}visiting $node")

    for (nextNode in downstream) {
        if (!visited.getOrDefault(nextNode, true) || (force && !nextNode.force)) {
            // A forced node forces everything below it: in A -> B(forced) -> C, C becomes forced
            // though A is not.
            propagateForce(dag, nextNode, visited, level + 1, (force || nextNode.force))
        }
    }
}


/**
 * This method will return a [DAG] containing only NODES that should be processed (run). This will include:
 *   1) any node with [hasEffects] = true that is forced or has no [DataItem] output, and
 *   2) any ancestor of such a node reached through nodes that are forced or have no [DataItem] output
 *
 * Note that the [force] flag on descendant nodes must already be set, which is done by
 * [propagateForce()] above. It pushes down the [force] flag to any downstream nodes.
 */
fun DAG<Task>.prunedToRun() : DAG<Task> {

    // Expects propagateForce() to have run; otherwise a task below a forced one that already has
    // output is left out.
    DAG.log.debug("Running prunedToRun()")

    // Initialize the visited map with every node set to false
    val visited = nodes.associate { it to false }.toMutableMap()

    // For each node, if it hasEffects and has not yet been visited
    // start an upstream traversal
    for (node in nodes.filter { it.hasEffects }) {
        if (!visited.getOrDefault(node, true)) {
            // Note the use of a different traversal (as compared to pruned()) to build this set
            pruneTasksToRun(this, node, visited, 0)
        }
    }

    // Return a new DAG containing only the visited nodes
    val returnDAG = filter { visited.getOrDefault(it, false) }
    DAG.log.debug("prunedToRun - the filtered DAG has ${returnDAG.nodes.size} nodes")

    return returnDAG
}

// Traverses upstream from [node], marking nodes along the way as visited. Note that a node
// must be run if
//   1) it is forced, or
//   2) it does not have a [DataItem] output
//
// Note this uses the basics of the upstream traversal in the [traverseUpstream] method above
// but it added the check to see which nodes to traverse upstream on.
private fun pruneTasksToRun(dag: DAG<Task>, node: Task, visited: MutableMap<Task, Boolean>, level: Int) {

    // Compute the indent to use in the debug statements
    val indent = "  ".repeat(level)

    // An unforced node with output is not marked, and its ancestors are not reached through it.
    // Example: A -> B(output set) -> C(effects, no output) yields only C.
    if (node.force || node.output == null) {

        // Set the node as visited.  If we got here it is because
        // it either has [effects] = true or it is an ancestor of such
        // a node, and it needs to be run
        visited[node] = true

        // Recursively traverse upstream
        val upstream = dag.getUpstream(node)

        DAG.log.debug("${indent}visiting $node")

        for (nextNode in upstream) {
            if (!visited.getOrDefault(nextNode, true)) {
                pruneTasksToRun(dag, nextNode, visited, level + 1)
            }
        }
    }
}

// Convenience function returning the tasks of prunedToRun() as a set
fun DAG<Task>.getTasksToRun(): Set<Task> {
    // Same precondition as prunedToRun(): forces must already be propagated.
    return prunedToRun().nodes.toSet()
}
