/*
 * Creates a single Vertx instance from the given options and collects verticles to deploy in two
 * parallel lists, entry i of each belonging together. performDeployments starts every staged
 * deployment at once and clears the staging lists. It then blocks until all deployments succeed,
 * or throws VertxDeploymentException on the first failure, after 60 s, or on interrupt.
 */
package de.eq3.vertx.manager.management;

import io.vertx.core.CompositeFuture;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Owns the Vert.x instance and deploys the verticles staged on it.
 */
public class VertxManager {

    /** Deployment mode: the verticle runs on the worker thread pool. */
    public static final boolean THREADPOOL = true;

    /**
     * A single limit for waiting on all deployments together, not one limit per verticle.
     */
    private static final long DEPLOYMENT_TIMEOUT_SECONDS = 60;

    private final Vertx vertx;
    /**
     * Index-aligned with stagedOptions. Both are only appended to in stage and cleared together.
     */
    private final List<String> stagedNames = new ArrayList<>();
    private final List<DeploymentOptions> stagedOptions = new ArrayList<>();

    public VertxManager(VertxOptions options) {
        vertx = Vertx.vertx(options);
    }

    public Vertx getVertxInstance() {
        return vertx;
    }

    public void stage(String className, int instances, boolean worker) {
        // Stages with an empty JSON configuration.
        stage(className, instances, new JsonObject(), worker);
    }

    public void stage(String className, int instances, JsonObject config, boolean worker) {
        stagedNames.add(className);
        stagedOptions.add(new DeploymentOptions().setInstances(instances).setConfig(config).setWorker(worker));
    }

    /** Deploys every staged verticle and waits until all are up. */
    public void performDeployments() throws VertxDeploymentException {
        // Raw Future type, as CompositeFuture.all takes a list of futures.
        List<Future> deployments = new ArrayList<>();
        for (int i = 0; i < stagedNames.size(); i++) {
            // All deployments are started before any is awaited, so they run concurrently rather
            // than in staging order.
            deployments.add(vertx.deployVerticle(stagedNames.get(i), stagedOptions.get(i)));
        }
        // Cleared before waiting, so a failed run does not redeploy the same verticles on the next
        // call. That call deploys only what was staged after this one.
        stagedNames.clear();
        stagedOptions.clear();
        try {
            // all fails as soon as any deployment fails. With nothing staged, it completes at
            // once.
            CompositeFuture.all(deployments).toCompletionStage().toCompletableFuture()
                    .get(DEPLOYMENT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException e) {
            // Deployments that already started are not undone here.
            throw new VertxDeploymentException("Deployment failed", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting the interrupted wait as a deployment
            // failure.
            Thread.currentThread().interrupt();
            throw new VertxDeploymentException("Deployment interrupted", e);
        }
    }
}
