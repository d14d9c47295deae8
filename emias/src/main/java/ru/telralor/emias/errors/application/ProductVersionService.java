package ru.telralor.emias.errors.application;

/**
 * Поставляет номер версии продукта.
 */
public interface ProductVersionService {

	String getVersion();
}
