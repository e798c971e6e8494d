package org.torteria.dagobah

import java.util.Stack
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Nodes are keyed by nodeId; edges map a source id to the set of its target ids. Cycles are not
 * rejected when edges are added and are only detected by the traversals, which throw.
 */
class DAG<T : Node> {
    protected val _nodes = mutableListOf<T>()
    protected val _edges = mutableMapOf<Long, Set<Long>>()
    protected val _nodeMap = mutableMapOf<Long, T>()

    val nodes get() = _nodes.toSet()
    val nodeMap get() = _nodeMap.toMap()
    val edges get() = _edges.toMap()
    /**
     * Each pair is (sourceId, targetId).
     */
    val edgePairs get() = _edges.flatMap { (n, e) -> e.map { Pair (n,it) } }

    fun addNodes(vararg nodes: T): DAG<T> {
        nodes.forEach { addNode(it) }
        return this
    }

    fun addNodes(nodes: Collection<T>): DAG<T> {
        nodes.forEach { addNode(it) }
        return this
    }

    fun addNode(node: T): DAG<T> {
        // Adding an equal node again does nothing; adding a different node with an id already in
        // use throws.
        if (!nodes.contains(node)) {
            if (_nodeMap.containsKey(node.nodeId)) {
                throw IllegalStateException("Node with nodeId already exists: ${node.nodeId}")
            } else {
                log.trace("Adding node with nodeId=${node.nodeId}")
                _nodes.add(node)
                _nodeMap[node.nodeId] = node
            }
        }
        return this
    }

    fun getNodeById(id: Long): T? {
        return _nodeMap.get(id)
    }

    fun addEdge(sourceNode: T, targetNode: T): DAG<T> {
        addNode(sourceNode)
        addNode(targetNode)
        val adjacent = _edges[sourceNode.nodeId]
        if (adjacent == null) {
            _edges[sourceNode.nodeId] = setOf(targetNode.nodeId)
        } else {
            // The stored sets are read-only, so the set is replaced by a union; a repeated edge
            // leaves it unchanged.
            _edges[sourceNode.nodeId] = adjacent.union(setOf(targetNode.nodeId))
        }
        return this
    }

    fun addEdges(sourceNode: T, targetNodes: Collection<T>): DAG<T> {
        targetNodes.forEach { addEdge(sourceNode, it) }
        return this
    }

    fun addEdges(sourceNodes: Collection<T>, targetNode: T): DAG<T> {
        sourceNodes.forEach { addEdge(it, targetNode) }
        return this
    }

    fun getDownstream(node: T): Set<T> {
        // A node with no outgoing edges yields an empty set.
        return _edges.get(node.nodeId)?.mapNotNull { getNodeById(it) }?.toSet() ?: setOf()
    }

    fun getUpstream(node: T): Set<T> {
        // There is no reverse index, so every edge list is scanned.
        val result = _edges.filter { it.value.contains(node.nodeId) }
        return result.keys.mapNotNull { getNodeById(it) }.toSet()
    }

    /**
     * Get all downstream dependencies in dependency-order for node, excluding node itself.
     */
    fun getAllDownstream(node: T): List<T> {

        val visited = mutableMapOf<T, Boolean>()

        nodes.forEach { visited[it] = false }
        val call = Stack<T>()  // call stack for current recursion
        val pre = Stack<T>()
        val post = Stack<T>()

        // Throws IllegalStateException if a cycle is reachable from node.
        dfs(node, visited, call, pre, post, 0)
        // The start node is pushed last in post-order, so it is removed and the rest reversed.
        // Example: a->b->c gives post [c, b, a], which returns [b, c].
        return post.minus(node).reversed()
    }

    /**
     * Get new DAG with nodes matching predicate and the edges between them
     */
    fun filter(predicate: (T) -> Boolean): DAG<T> {
        val newDag = DAG<T>()

        val filteredNodes = nodes.filter(predicate)
        val filteredNodeIds = filteredNodes.map { it.nodeId }
        newDag.addNodes(filteredNodes)

        _edges.forEach { (t, u) ->
            if (filteredNodeIds.contains(t)) {
                // Sources that are dropped lose their entry, and edges to dropped targets are
                // removed.
                newDag._edges[t] = u.filter { filteredNodeIds.contains(it) }.toSet()
            }
        }
        return newDag
    }

    /**
     * Get new DAG with edges matching predicate
     */
    fun filterEdges(predicate: (Pair<Long, Long>) -> Boolean): DAG<T> {
        // Every node is kept, even one left with no edges. The predicate receives (sourceId,
        // targetId).
        val newDag = DAG<T>().addNodes(nodes)
        _edges.forEach { (t, u) ->
            newDag._edges[t] = u.filter {
                val p = predicate(Pair(t, it))
                log.debug("Filter edge $t->$it : $p")
                p
            }.toSet()
        }
        return newDag
    }

    fun copy(): DAG<T> {
        return filter { true }
    }

    /**
     * Uses depth-first search to topologically sort nodes.
     * Returns a list of nodes in dependency order (i.e. nodes that depend on a given node appear after that node)
     */
    fun sorted(): List<T> {
        // Will hold our post-order traversal. This is used for topological sorting.
        // We want the nodes that depend on a given node to appear after it, so we reverse
        // the post-order traversal after it is completed to get a topological sort.
        log.trace("getTopologicalSort()")
        val pre = Stack<T>()
        val post = Stack<T>()
        dfs(pre, post)
        // Example: a->b gives post [b, a], which becomes [a, b].
        val nodes = post.reversed()
        log.trace("topological order: {}", nodes)
        return nodes
    }

    fun dfs(pre: Stack<T>, post: Stack<T>) {
        // Current call stack
        val call = Stack<T>()
        val visited = mutableMapOf<T, Boolean>()
        nodes.forEach { visited[it] = false }
        // Iterate through all nodes. We have to restart the dfs process here, in case
        // there is a disconnected graph that isn't actually connected to any of the sources.
        for (node in nodes) {
            // Skip nodes already reached from an earlier root.
            if (visited.getOrDefault(node, true)) {
                continue
            }
            dfs(node, visited, call, pre, post, 0)
        }
    }

    private fun dfs(node: T, visited: MutableMap<T,Boolean>, call: Stack<T>, pre: Stack<T>, post: Stack<T>, level: Int) {
        val indent = "  ".repeat(level)
        log.trace(indent +  "dfs {}", node)
        call.push(node)
        pre.push(node)
        visited[node] = true
        val downstream = getDownstream(node)
        log.trace(indent +  "downstream -> {}", downstream)

        for (nextNode in downstream) {
            if (visited.getOrDefault(nextNode, true)) {
                // If we've already visited the node and it's on our call stack, then there is a cycle.
                if (call.contains(nextNode)) {
                    val cycle = call.toList() + nextNode
                    throw IllegalStateException("Graph contains cycle ${cycle}");
                }
            } else {
                dfs(nextNode, visited, call, pre, post, level + 1)
            }
        }
        // Pushed only after all of its downstream nodes, so each node follows its dependents in
        // post.
        post.push(node)
        call.pop() // Remove node from call stack
    }

    companion object {
        val log: Logger = LoggerFactory.getLogger(DAG::class.java)
    }
}
