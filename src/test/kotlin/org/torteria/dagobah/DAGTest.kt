/*
 * Unit tests for the generic DAG over TaskImpl nodes, using JUnit 5. Four tasks with ids 1 to 4
 * are shared fields. Each test builds fresh graphs from them through chained add calls, mostly
 * through the diamond helper. The tests then check node sets, edge id pairs, neighbour lookups,
 * traversal order, sorting and filtering. The cycle helper adds a back edge to a diamond, so the
 * tests can check that the traversals throw IllegalStateException.
 */
package org.torteria.dagobah

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DAGTest {
    private val a = TaskImpl(1, "a")
    private val b = TaskImpl(2, "b")
    private val c = TaskImpl(3, "c")
    private val d = TaskImpl(4, "d")

    // a -> b, a -> c, b -> d, c -> d
    private fun diamond() = DAG<TaskImpl>().addEdges(a, listOf(b, c)).addEdges(listOf(b, c), d)

    /**
     * Adds d -> a, which closes the loop a -> b -> d -> a.
     */
    private fun cycle() = diamond().addEdge(d, a)

    @Test
    fun `building a graph keeps one node per id`() {
        // Repeated node and edge adds must not duplicate anything, and addEdge brings in c as a
        // node by itself.
        val dag = DAG<TaskImpl>().addNodes(a, b).addNode(a).addEdge(a, c).addEdge(a, c)
        assertEquals(setOf(a, b, c), dag.nodes)
        assertEquals(listOf(Pair(1L, 3L)), dag.edgePairs)
        // A different object that reuses id 1 is rejected rather than merged.
        assertThrows(IllegalStateException::class.java) { dag.addNode(TaskImpl(1, "other a")) }
    }

    @Test
    fun `downstream and upstream are the direct neighbours`() {
        val dag = diamond()
        assertEquals(setOf(b, c), dag.getDownstream(a))
        assertEquals(setOf(b, c), dag.getUpstream(d))
        assertEquals(setOf<TaskImpl>(), dag.getDownstream(d))
    }

    @Test
    fun `getAllDownstream lists descendants in dependency order and throws on a cycle`() {
        val all = diamond().getAllDownstream(a)
        assertEquals(setOf(b, c, d), all.toSet())
        // Both b and c feed d, so d must come after them; the relative order of b and c is left
        // unchecked.
        assertEquals(d, all.last())
        assertThrows(IllegalStateException::class.java) { cycle().getAllDownstream(a) }
    }

    @Test
    fun `sorted puts every edge forward and throws on a cycle`() {
        // The edges are added in reverse dependency order, so insertion order alone would not give
        // a valid sort.
        val dag = DAG<TaskImpl>().addNode(d).addEdge(c, d).addEdge(b, c).addEdge(a, b)
        val order = dag.sorted().map { it.nodeId }
        assertEquals(4, order.size)
        dag.edgePairs.forEach { (s, t) -> assertTrue(order.indexOf(s) < order.indexOf(t), "$s -> $t") }
        assertThrows(IllegalStateException::class.java) { cycle().sorted() }
    }

    @Test
    fun `filter drops nodes with their edges and filterEdges keeps every node`() {
        val filtered = diamond().filter { it != b }
        assertEquals(setOf(a, c, d), filtered.nodes)
        assertEquals(setOf(Pair(1L, 3L), Pair(3L, 4L)), filtered.edgePairs.toSet())

        // The predicate sees each edge as an id pair; keeping source 1 leaves only the edges out
        // of a.
        val edgesFiltered = diamond().filterEdges { it.first == 1L }
        assertEquals(setOf(a, b, c, d), edgesFiltered.nodes)
        assertEquals(setOf(Pair(1L, 2L), Pair(1L, 3L)), edgesFiltered.edgePairs.toSet())
    }
}
