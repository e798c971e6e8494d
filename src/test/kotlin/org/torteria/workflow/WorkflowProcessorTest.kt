/*
 * Tests for the workflow extension functions on DAG<Task>: pruned, propagateForce, getTasksToRun
 * and prunedToRun. Each test builds its own graph from Task objects whose hasEffects, force and
 * output fields decide the result, and checks the returned node and edge sets. propagateForce is
 * checked by reading force flags on the same objects afterwards, because it changes them in place.
 */
package org.torteria.workflow

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.torteria.dagobah.DAG

class WorkflowProcessorTest {
    private fun output(id: Long) = DataItem(id, "out$id")

    @Test
    fun `pruned keeps tasks with effects and their ancestors`() {
        val a = Task(1, "a")
        val b = Task(2, "b", hasEffects = true)
        val x = Task(3, "x")
        val c = Task(4, "c")
        val d = Task(5, "d")
        val dag = DAG<Task>().addEdge(a, b).addEdge(b, x).addEdge(c, d)

        val pruned = dag.pruned()
        assertEquals(setOf(a, b), pruned.nodes)
        // Edge b -> x goes away with x, and c -> d goes away with both its ends, since neither c
        // nor d has effects.
        assertEquals(listOf(Pair(1L, 2L)), pruned.edgePairs)
    }

    @Test
    fun `propagateForce forces below a forced task whatever the edge order`() {
        val a = Task(1, "a", output = output(1))
        val b = Task(2, "b", output = output(2))
        val c = Task(3, "c", force = true, output = output(3))
        val e = Task(4, "e", hasEffects = true, output = output(4))
        // The unforced branch's edges come first, so its walk reaches e before the forced c's.
        val dag = DAG<Task>().addEdge(a, b).addEdge(a, c).addEdge(b, e).addEdge(c, e)

        // The return value is ignored; the checks below read the changed flags.
        dag.propagateForce()
        assertTrue(e.force)
        assertFalse(a.force || b.force)
        // a and b have outputs and stay unforced, so the walk up from e and c stops before them.
        assertEquals(setOf(c, e), dag.getTasksToRun())
    }

    @Test
    fun `getTasksToRun walks up through forced or output-less tasks only`() {
        val a = Task(1, "a")
        val b = Task(2, "b", output = output(2))
        val c = Task(3, "c", hasEffects = true)
        val d = Task(4, "d")
        val e = Task(5, "e", hasEffects = true, force = true, output = output(5))
        val f = Task(6, "f", hasEffects = true, output = output(6))
        val dag = DAG<Task>().addEdge(a, b).addEdge(b, c).addEdge(d, e).addNode(f)

        // c has no output, so it runs, but b above it has an output and is not forced. e is
        // forced, so its parent d runs too. f has an output and is not forced, so it is left out.
        assertEquals(setOf(c, d, e), dag.getTasksToRun())
        // Among the tasks chosen to run, only d and e are linked.
        assertEquals(setOf(Pair(4L, 5L)), dag.prunedToRun().edgePairs.toSet())
    }
}
