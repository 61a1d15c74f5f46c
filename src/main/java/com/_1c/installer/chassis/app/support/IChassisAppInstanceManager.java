package com._1c.installer.chassis.app.support;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Управляет жизненным циклом инстанции компонента Chassis.
 */
public interface IChassisAppInstanceManager
{
	/**
	 * Создаёт файловую структуру новой инстанции компонента Chassis с заданными параметрами.
	 *
	 * @param instanceName     имя инстанции
	 * @param componentType    тип (тег) компонента
	 * @param componentPath    путь к компоненту
	 * @param username         владелец файлов инстанции, может быть <code>null</code>
	 * @return информация о создаваемой инстанции - пусто, если инстанция уже существовала
	 */
	@Nonnull
	Optional<ChassisAppInstanceInfo> createIfNotExist(String instanceName, String componentType, Path componentPath, @Nullable String username);

	/**
	 * Выполняет проверку директории инстанции. Если проверка не пройдена, бросает исключение.
	 *
	 * @param instanceName инстанция приложения
	 */
	void validateInstanceDir(String instanceName);

	/**
	 * Возвращает информацию об уже имеющейся инстанции.
	 *
	 * @param instanceName  имя инстанции
	 * @param componentType тип компонента
	 * @param username      владелец файлов инстанции, может быть <code>null</code>
	 * @return информацию о запрошенной инстанции, если таковая существует
	 */
	@Nonnull
	Optional<ChassisAppInstanceInfo> get(String instanceName, String componentType, @Nullable String username);

	/**
	 * Удаляет инстанцию.
	 *
	 * @param instanceInfo информация об удаляемой инстанции
	 */
	void delete(ChassisAppInstanceInfo instanceInfo);
}
