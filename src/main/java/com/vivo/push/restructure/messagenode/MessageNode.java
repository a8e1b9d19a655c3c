/*
 * Runs a linked chain of steps, each holding its own result object that its compute works on.
 * start runs a node inline or, when async is set, through the thread pool. execute times compute:
 * a nonzero code stops the chain and reports onFailed for that node, while zero starts the next
 * node or, at the end, calls onSuccess. getChainJson walks the links to report each node's name,
 * code and cost.
 */
package com.vivo.push.restructure.messagenode;

import com.vivo.push.util.Logger2;
import com.vivo.push.util.ThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息节点基类
 */
abstract class MessageNode<T> {
    private String name;

    protected T result;

    private long cost = -1;

    /**
     * Stays -1 until compute returns, so toJson shows -1 code and cost for nodes never reached,
     * such as those after a failing node.
     */
    private int resultCode = -1;

    private MessageNode nextNode;

    private boolean async = false;

    private NodeListener listener;

    public MessageNode(String name, T result, NodeListener listener) {
        this.name = name;
        this.result = result;
        this.listener = listener;
    }

    /**
     * 子类覆写此方法来执行该节点的任务，返回 0 表示成功并继续执行下一个节点。
     */

    public abstract int compute(T message);

    public static void runNode(MessageNode node) {
        node.execute();
    }

    private void execute() {
        final long startTime = System.currentTimeMillis();
        resultCode = compute(result);
        cost = System.currentTimeMillis() - startTime;
        if (resultCode != 0) {
            if (listener != null) {
                listener.onFailed(this, result, resultCode);
            }
            return;
        }
        // With synchronous nodes the rest of the chain runs nested inside this call, so onSuccess
        // fires before the first node's start returns.
        if (null != nextNode) {
            nextNode.start();
        } else {
            if (listener != null) {
                listener.onSuccess(result);
            }
        }
    }

    public final void setNextNode(MessageNode nextNode) {
        if (this != nextNode) {
            this.nextNode = nextNode;
        }
    }

    /**
     * Each entry is the string from toJson rather than a nested object. An exception stops the
     * walk and returns the entries gathered so far.
     */
    public final JSONArray getChainJson() {
        MessageNode node = this;
        JSONArray array = new JSONArray();
        while (node != null) {
            try {
                array.put(node.toJson());
                node = node.nextNode;
            } catch (Exception e) {
                Logger2.error("AbstractMessageNodeMoni", e);
                break;
            }
        }
        return array;
    }

    public final void setCost(long cost) {
        this.cost = cost;
    }

    public synchronized String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("code", resultCode);
            obj.put("cost", cost);
        } catch (Exception e) {
            Logger2.error("AbstractMessageNodeMoni", e);
        }
        return obj.toString();
    }

    public final void start() {
        if (async) {
            ThreadPool.getInstance().execute(new NodeTask(this));

        } else {
            execute();
        }
    }
}
