// Stand-in for the host class net.neoforged.neoforge.network.handling.IPayloadHandler: handles one decoded payload.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
