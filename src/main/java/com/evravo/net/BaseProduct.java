package com.evravo.net;

import android.os.Handler;
import android.util.Log;

import com.evravo.util.CacheUtil;
import com.evravo.util.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The abstract class for data retrieving step.<br>
 * The extend of BaseProduct must implements the method produce(String)
 * 
 * @param <Result>
 */
public abstract class BaseProduct<Result> implements IProducer {

	/** the retriever */
	private BaseProduct<Result>.ProduceTask task;
	
	/** the request */
	protected DataRequest request;

	/** the executor of consumer */
	private final ExecutorService consumerExecutor;

	/**
	 * A producer keeps one FutureTask. It runs at most once, so a later submit after success gets
	 * the stored result back through output() without calling produce again.
	 */
	protected BaseProduct() {
		// One thread at most, which ends once idle, so finished producers leave no thread behind.
		consumerExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		task = new ProduceTask(new ProduceCallable());
	}

	/** task class */
	private class ProduceTask extends FutureTask<Result> {
		public ProduceTask(BaseProduct<Result>.ProduceCallable callable) {
			super(callable);
		}
	}

	/** caller class */
	private class ProduceCallable implements Callable<Result> {
		@Override
		public Result call() throws Exception {
			Result result = null;
			try {
				result = produce(request.getReuqestUrl());
			} finally {
				// This runs inside call(), also when produce throws, before the FutureTask stores
				// the result or the exception. The consumer thread blocks in task.get() until call
				// returns. The single-thread consumer executor keeps deliveries in submit order.
				output();
			}
			return result;
		}
	}

	private void callConsumer(final IConsumer consumer, final Result result,
			Handler handler) {
		/** remove producer from the data service center */
		ServiceManager.getDataService().removeProducer(request.getHashKey());

		handler.post(new Runnable() {
			@Override
			public void run() {
				consumer.onResponse(result);
			}
		});
	}

	private void callConsumerError(final IConsumer consumer,
			final String message, final Throwable t, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				consumer.onError(message, t);
			}
		});
	}

	private void output() {
		if (request.getConsumer() != null) {
			consumerExecutor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						Result result = task.get();
						callConsumer(request.getConsumer(), result,
								request.getHandler());
					} catch (InterruptedException e) {
						callConsumerError(request.getConsumer(),
								e.getMessage(), e, request.getHandler());
					} catch (ExecutionException e) {
						// A failed task is replaced so the next submit runs produce again instead
						// of getting the same exception back.
						task = new ProduceTask(new ProduceCallable());
						callConsumerError(request.getConsumer(),
								e.getMessage(), e.getCause(),
								request.getHandler());
					} catch (CancellationException e) {
						// A cancelled task delivers nothing to the consumer.
						Log.e(getClass().getName(), e.toString());
					}
				}
			});
		}
	}

	@Override
	public boolean cancel(boolean interrupt) {
		return task.cancel(interrupt);
	}

	@Override
	public void submit(DataRequest request) {
		this.request = request;
		// If this is called while the task is still running, the request field is swapped, so the
		// running call delivers to the newest consumer. FutureTask.run returns at once for a task
		// that is no longer new.
		if (!task.isDone()) {
			DataService dataService = ServiceManager.getDataService();
			dataService.getThreadPool().submit(task);
		} else {
			/**
			 * cause the task is already done, output immediately
			 */
			output();
		}
	}
	
	/**
	 * produce the data
	 * 
	 * @param request
	 * @return the produced data
	 */
	protected abstract Result produce(String request) throws Exception;
	
	
	/*
	 * check if the request has cache,hit return the object,miss return Null
	 */
	public Object hasCache(String url){		
		Object result = null;
		// The cache key is the MD5 of the url. A miss returns null.
		String key = Utils.Md5(url);
		if(CacheUtil.getInstance().contain(key)){
			result = CacheUtil.getInstance().getObject(key);				
		}
		
		return result;
	};
}
