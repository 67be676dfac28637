package su.obvaza.sco.service.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

/**
 * Класс-утилита для создания потоков
 */
@UtilityClass
@Slf4j
public class ExecutorUtils {

    private static ExecutorService executorService;


    /**
     * Lazily creates one shared executor; synchronized so concurrent first calls cannot create
     * two.
     */
    private static synchronized ExecutorService getInstance() {
        if (executorService == null) {
            // Each task gets its own virtual thread, so blocking event streams do not hold
            // platform threads.
            executorService = Executors.newVirtualThreadPerTaskExecutor();
        }
        return executorService;
    }

    /**
     * Запустить задачу на выполнение
     *
     * @param runnable задача
     * @return future для отслеживания состояния задачи
     */
    public Future<?> execute(Runnable runnable) {
        log.debug("Start {}", runnable.getClass().getSimpleName());
        return getInstance().submit(runnable);
    }
}
