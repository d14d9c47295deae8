/*
 * Stops each running Kafka listener container held by the registry and schedules each one to start
 * again after a delay, each on its own single-thread scheduler.
 */
package ru.telralor.emias.esu.lib.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.kafka.config.KafkaListenerEndpointRegistry;
import org.springframework.kafka.listener.MessageListenerContainer;

public class HelperContainerRestart {
    private static final Logger LOG = Logger.getLogger(HelperContainerRestart.class.getName());
    
    public static void restartContainer(KafkaListenerEndpointRegistry kafkaListenerEndpointRegistry, Integer timeoutRestart, final TimeUnit restartTimeUnit) {
        for (final MessageListenerContainer container : kafkaListenerEndpointRegistry.getListenerContainers()) {
            // This line is logged once per container in the registry, including containers that
            // are already stopped.
            LOG.log(Level.INFO, "\r\n+++++++ CRITICAL CONSUMER ERROR! STOP CONTAINER !!!!!!!!!!");
            // Containers that are not running are skipped, so no restart is scheduled for them.
            if (container.isRunning()) {
                container.stop();
                // A null timeout falls back to 15000 in the caller's unit; with MILLISECONDS that
                // is a 15 second pause.
                final Integer resumeTime = timeoutRestart!=null?timeoutRestart:15000;
                // A new single-thread scheduler is created for each stopped container on every
                // call; it is shut down at once, so its thread ends after the restart has run.
                ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
                LOG.log(Level.INFO, "Scheduling container restart");
                
                Callable<Void> callable = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        LOG.log(Level.INFO, "@@@@@@@@@@@ resuming container after {0} ms @@@@@@@@@@@",resumeTime);
                        container.start();
                        return null;
                    }
                    
                };
                executor.schedule(callable, resumeTime, restartTimeUnit);
                // Shutdown here does not cancel the delayed start, because a scheduled executor by
                // default still runs delayed tasks queued before shutdown.
                executor.shutdown();
                
            }

        }
        
    }
}
