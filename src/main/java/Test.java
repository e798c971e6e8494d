/*
 * Declares a class with an empty method and a private inner implementation of the Task interface
 * whose getters return fixed values and whose setters ignore their arguments, so its instances
 * keep no state.
 */
import java.util.Map;

import org.torteria.dagobah.Task;
import org.torteria.dagobah.TaskStatus;
import org.jetbrains.annotations.NotNull;

public class Test {
    public void wtf() {

    }

    /**
     * Being a non-static inner class, each instance needs an enclosing Test instance to be
     * created.
     */
    private class WorkflowTask implements Task {
        @Override
        @NotNull
        public String getName() {
            return null;
        }

        @Override
        public boolean getHasEffects() {
            return false;
        }

        @Override
        public boolean getForce() {
            return false;
        }

        /**
         * The flag is discarded, so getForce keeps returning false after any call.
         */
        @Override
        public void setForce(boolean force) {

        }

        @Override
        @NotNull
        public TaskStatus getStatus() {
            return null;
        }

        @Override
        public void setStatus(@NotNull TaskStatus taskStatus) {

        }

        @Override
        @NotNull
        public Map<String, Object> getInputs() {
            return null;
        }

        @Override
        @NotNull
        public Map<String, Object> getOutputs() {
            return null;
        }

        @Override
        public long getNodeId() {
            return 0;
        }
    }
}
