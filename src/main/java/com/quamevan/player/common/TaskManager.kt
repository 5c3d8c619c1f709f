/*
 * Runs background work on a thread pool sized by poolSize, giving each task an id from a counter
 * shared by all instances and keeping its Future under that id so it can be cancelled. With
 * poolSize of 1 or less, execute only queues the task; a looper thread started in init polls the
 * queue every 100 ms and submits the next task only after the previous one is done.
 * trySingleExecuteInBackGround drops queued work, cancels tracked futures and then submits its
 * task, all under singleExecuteLock, which the polling handler also holds while it submits.
 * getInstance caches one instance per key.
 */
package com.quamevan.player.common

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Pair
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

/**
 * 用于管理后台任务
 * 1.控制线程池个数
 * 2.控制任务的取消
 * 3.保证同时只执行一个任务
 */
class TaskManager
@JvmOverloads
constructor(
    /**
     * 线程池个数
     * 小于等于1 单线程池
     * 其他 指定数量
     */
    private var poolSize: Int = 5,

    private val key: String = "DEFAULT"
) {


    companion object {
        // 所有实例共用的任务编号生成器
        private var atomicInteger: AtomicInteger? = null
        private val taskManagerInstanceMap: ConcurrentHashMap<String, TaskManager> = ConcurrentHashMap()
        /**
         * Returns the cached instance for a key if one exists, so a later call with a different
         * poolSize still gets the first pool.
         */
        fun getInstance(key: String, poolSize: Int): TaskManager? {
            if (taskManagerInstanceMap.containsKey(key)) {
                return taskManagerInstanceMap[key]
            }
            val taskManager = TaskManager(poolSize, key)
            taskManagerInstanceMap[key] = taskManager
            return taskManager
        }
    }

    // Serialises trySingleExecute, cancelAll and each handler poll, so a poll cannot submit a task
    // while the queue and futures are being cleared.
    private val singleExecuteLock = ReentrantLock()

    private var isCanceling = false
    //是否停止执行
    private var isShutdown = false

    // Only filled in single-thread mode; each entry pairs the task id with its task.
    private val taskQueue = LinkedBlockingDeque<Pair<Int, Runnable>>()

    private var executorService: ExecutorService? = null

    // Holds the futures of submitted tasks by id; entries are removed only by cancel, cancelAll or
    // trySingleExecute.
    private val futureMap: MutableMap<Int, Future<*>> = ConcurrentHashMap()

    private var taskQueueHandler: TaskQueueHandler? = null


    init {
        if (atomicInteger == null) {
            atomicInteger = AtomicInteger(0)
        }

        if (poolSize <= 1) {
            Thread {
                Looper.prepare()
                // The handler is created after Looper.prepare on this thread, so its messages are
                // handled here rather than on the caller's thread.
                taskQueueHandler = TaskQueueHandler(this)
                taskQueueHandler?.sendEmptyMessageDelayed(0, 100)
                Looper.loop()
            }.start()
        }


        if (executorService == null) {
            this.poolSize = poolSize
            // For example 5 gives a fixed pool of 5, Integer.MAX_VALUE a cached pool, and 1, 0 or
            // a negative value a single thread.
            executorService = when {
                poolSize > 1 && poolSize != Integer.MAX_VALUE -> {
                    Executors.newFixedThreadPool(poolSize)
                }
                poolSize == Integer.MAX_VALUE -> {
                    Executors.newCachedThreadPool()
                }
                else -> {
                    Executors.newSingleThreadExecutor()
                }
            }
        }
    }

    fun execute(task: Runnable): Int {
        val taskId = atomicInteger!!.incrementAndGet()
        // In single-thread mode the task is not yet in futureMap, so cancel with this id has no
        // effect until the handler submits it.
        if (poolSize <= 1) {
            taskQueue.add(Pair(taskId, task))
            return taskId
        }
        val future = executorService!!.submit(task)
        futureMap[taskId] = future
        return taskId
    }

    fun trySingleExecuteInBackGround(task: CancelAbleThreadTask) {
        trySingleExecute(task)
    }


    // Returns 0 if anything throws before execute returns an id.
    private fun trySingleExecute(task: CancelAbleThreadTask): Int {
        var taskId = 0
        singleExecuteLock.lock()
        try {
            while (taskQueue.peek() != null){
                val peekTask = taskQueue.poll().second
                if (peekTask is CancelAbleThreadTask){
                    peekTask.cancel()
                }

            }

            for ((_, future) in futureMap.asSequence()) {
                // cancel(false) does not interrupt a task that is already running; such a task
                // stops early only if it checks its own flag.
                future.cancel(false)
            }
            futureMap.clear()

            taskId = execute(task)
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            singleExecuteLock.unlock()
        }
        return taskId
    }

    fun cancel(taskId: Int) {
        if (futureMap.containsKey(taskId)) {
            val future = futureMap[taskId]
            val isSuccess = future?.cancel(false) ?: false
            if (isSuccess) {
                futureMap.remove(taskId)
            } else {
                LogUtil.d("Failed to cancel task")
            }
        }
    }

    // Tasks still waiting in taskQueue are not touched here.
    fun cancelAll() {
        singleExecuteLock.lock()
        try {
            futureMap.values.forEach {
                it.cancel(false)
            }
            futureMap.clear()
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            singleExecuteLock.unlock()
        }
    }


    // Although it extends Thread, it is submitted to the executor as a Runnable, so run executes
    // on a pool thread; run should check isCanceled to stop early.
    abstract class CancelAbleThreadTask : Thread() {
        var isCanceled: Boolean = false
            private set

        fun cancel(){
            isCanceled = true
        }

        abstract override fun run()

    }

    private class TaskQueueHandler(private val taskManager: TaskManager) : Handler() {

        /**
         * Lets the handler keep tasks from overlapping in single-thread mode.
         */
        private var lastStartedTask: Future<*>? = null

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            taskManager.singleExecuteLock.lock()
            try {
                if (taskManager.isShutdown) {
                    // Returning here skips the reschedule below, so polling stops.
                    return
                }
                val pair = taskManager.taskQueue.poll()
                if (pair != null) {
                    LogUtil.d("Add new task", pair.first)
                    if (lastStartedTask != null && lastStartedTask?.isDone != true && taskManager.poolSize <= 1) {
                        // 上一个任务未完成，放回队首等待下次调度
                        taskManager.taskQueue.offerFirst(pair)
                        sendEmptyMessageDelayed(0, 100)
                        return
                    }
                    val future = taskManager.executorService!!.submit(pair.second)
                    lastStartedTask = future
                    taskManager.futureMap[pair.first] = future
                }
                // Reschedules itself every 100 ms whether or not a task was taken.
                sendEmptyMessageDelayed(0, 100)
            } catch (e: Exception) {
                LogUtil.e(e)
            } finally {
                taskManager.singleExecuteLock.unlock()
            }
        }
    }


}
